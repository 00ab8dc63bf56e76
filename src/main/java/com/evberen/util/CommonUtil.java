/*
 * Static helpers that check whether a network is active and what type it is, load fonts from
 * assets, turn server date strings and calendar values into millisecond counts or display text,
 * build a faded mirror-image bitmap, format a clip length and label a stream URL by its extension.
 * The date helpers chain together: getTrimTheDate and getTrimTheDateNew pull a millisecond count
 * out of the wrapped text and hand it to getTime for formatting. Apart from one instance method,
 * every method works on its arguments alone.
 */
package com.evberen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CommonUtil {

	/**
	 * Supplies the system service for the instance form of checkForInternet; the constructor is
	 * private, so only code in this class can create an instance that has it.
	 */
	private Context applicationContext;

		 
    private CommonUtil(Context appContext) {
 
        this.applicationContext = appContext;
 
    }
    public boolean checkForInternet() {
   	 boolean result = false;
   	 ConnectivityManager cm = (ConnectivityManager) applicationContext
                 .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only asks whether an active network exists, not whether that network is connected; a
        // null result from getActiveNetworkInfo is the one case that gives false.
        if (cm.getActiveNetworkInfo() != null) {
       	 result = true;
        }
   	 
   	 return result;

    }
    /**
     * Same check as the instance method, for callers that hold any Context;
     * MyPreferences.setExceptionMessage uses it to pick its message.
     */
    public static final boolean checkForInternet(Context context) {
   	 boolean result = false;
   	 ConnectivityManager cm = (ConnectivityManager) context
                 .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
       	 result = true;
        }
   	 
   	 return result;

    }
	public static final Typeface getrobotolite(Context context) {
		 return Typeface.createFromAsset(context.getAssets(),
	     		 "Roboto-Light.ttf");
	}
	public static final Typeface getrobotoBold(Context context) {
		 return Typeface.createFromAsset(context.getAssets(),
	     		 "Roboto-Regular.ttf");
	}

	public static final String getTrimTheDate(String dt) {

		// Strips the wrapper from a value such as "/Date(1400000000000+0530)/", leaving
		// "1400000000000+0530"; the part before the sign is read as milliseconds and the offset is
		// dropped, so getTime shows the instant in the device's default zone.
		dt=dt.replace(")/", "");
		dt=dt.replace("/Date(", "");
		String[] spilt = null;
		if(dt.contains("+")){
			 spilt = dt.split("\\+");
		}else  if(dt.contains("-")){

			 spilt = dt.split("-");
		}


		// Stays 0 when the text has neither sign, so such input is formatted as the epoch instant.
		long datetotime = 0;
		if (dt.contains("-")) {
			datetotime = Long.valueOf(spilt[0]);
		}else if (dt.contains("+")) {
			datetotime = Long.valueOf(spilt[0]);
		}

		return getTime(datetotime);
		
	}
	/**
	 * Same steps and result as getTrimTheDate.
	 */
	public static final String getTrimTheDateNew(String dt) {

		dt=dt.replace(")/", "");
		dt=dt.replace("/Date(", "");
		String[] spilt = null;
		if(dt.contains("+")){
			 spilt = dt.split("\\+");
		}else  if(dt.contains("-")){

			 spilt = dt.split("-");
		}


		long datetotime = 0;
		if (dt.contains("-")) {
			datetotime = Long.valueOf(spilt[0]);
		}else if (dt.contains("+")) {
			datetotime = Long.valueOf(spilt[0]);
		}

		return getTime(datetotime);
		
	}

	/**
	 * Builds "hh:mm:" on the 12-hour clock of the default time zone, then adds AM or PM. For
	 * example, 14:05 gives HOUR 2 and "02:05:PM"; noon and midnight give HOUR 0, which is shown as
	 * "12".
	 */
	public static final String getTime(long tatetotime) {
		  Calendar calendar = Calendar.getInstance();
		  calendar.setTime(new Date(tatetotime));
		    StringBuffer s = new StringBuffer();
		  if (calendar.get(Calendar.HOUR) == 0) {

				s.append("12:");

			  } else if (calendar.get(Calendar.HOUR) <= 9) {

				s.append("0" + calendar.get(Calendar.HOUR) + ":");

			  } else {

				s.append(calendar.get(Calendar.HOUR) + ":");

			  }

			  if (calendar.get(Calendar.MINUTE) <= 9) {

				s.append("0" + calendar.get(Calendar.MINUTE) + ":");

			  } else {

				s.append(calendar.get(Calendar.MINUTE) + ":");

			  }

			  if (calendar.get(Calendar.AM_PM) == 1) {

				s.append("PM");

			  } else if (calendar.get(Calendar.AM_PM) == 0) {

				s.append("AM");

			  }

		    return s.toString();
		}
	
	/**
	 * Parses the text as a midnight GMT date in day, abbreviated month, two-digit year form and
	 * returns its epoch milliseconds as text. Month names follow the default locale, and any parse
	 * failure gives "".
	 */
	public static String dateToMilli(String dt) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yy");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date x = formatter.parse(dt);
			return String.valueOf(x.getTime());
		
		} catch (Exception e) {
			return "";
		}
	}
	public static String newDateToMilli(String dt) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date x = formatter.parse(dt);
			return String.valueOf(x.getTime());
		
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * Same extraction as getTrimTheDate, but returns the raw millisecond count; text with no sign
	 * returns 0.
	 */
	public static final long getTimeInMilliSeconds(String dt) {
		dt=dt.replace(")/", "");
		dt=dt.replace("/Date(", "");
		String[] spilt = null;
		if(dt.contains("+")){
			 spilt = dt.split("\\+");
		}else  if(dt.contains("-")){

			 spilt = dt.split("-");
		}


		long datetotime = 0;
		if (dt.contains("-")) {
			datetotime = Long.valueOf(spilt[0]);
		}else if (dt.contains("+")) {
			datetotime = Long.valueOf(spilt[0]);
		}


		return datetotime;
	}


	/**
	 * Appends hour, minutes and am/pm to the weekday, month name and day. Hours after 12 are
	 * reduced by 12 and padded, so 15:07 gives " 03:07 pm". Hours 0 to 12 are used unpadded, so
	 * 09:30 gives " 9:30 am" and 00:05 gives " 0:05 am".
	 */
	public static final String getCurrentDateTime() {


		 Calendar calendar = Calendar.getInstance();
		 SimpleDateFormat df = new SimpleDateFormat("EEE, MMMM dd,");
		 String formattedDate = df.format(calendar.getTime());
	   StringBuffer s=new StringBuffer();
	     if(calendar.get(Calendar.HOUR_OF_DAY)>12){
	          int value=calendar.get(Calendar.HOUR_OF_DAY)-12;
	     	if(String.valueOf(value).length()==1){
	     	  s.append(formattedDate+" 0"+String.valueOf(value));
	     		     		}else{
	     		   	  s.append(formattedDate+" "+String.valueOf(value));
	     		     	 }
		}else{
			s.append(formattedDate+" "+String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
		}

	     	 String session;
	   	  if(calendar.get(Calendar.AM_PM)==0){
	   		  session="am";
		   		 }else{
	   		  session="pm";
	   		 }
	   	 if(String.valueOf(calendar.get(Calendar.MINUTE)).length()==1){
	       s.append(":0"+String.valueOf(calendar.get(Calendar.MINUTE))+" "+session);
			}else{
	   	     s.append(":"+String.valueOf(calendar.get(Calendar.MINUTE))+" "+session);
	   	     }
			return s.toString();
	}
	/**
	 * Returns only the reflection, without the original image: the bottom theight rows, flipped
	 * and faded from partly opaque at the top to transparent at the bottom.
	 */
	public static final Bitmap createReflectedImage(Bitmap originalImage,
			int theight, int reflectionGap) {
		int width = originalImage.getWidth();

		int height = originalImage.getHeight();

		// Flip vertically; the bottom part of the image becomes the reflection.
		Matrix mat = new Matrix();
		
		mat.preScale(1, -1);

		// Clamping keeps createBitmap inside the source; a theight larger than the image takes the
		// whole image.
		if (theight > height)
			theight = height;
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height
				- theight, width, theight, mat, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(theight), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		// Drawing at y=reflectionGap shifts the strip down. Its top reflectionGap rows stay
		// transparent, and its last reflectionGap rows fall outside the theight-tall bitmap.
		canvas.drawBitmap(reflectionImage, 0, reflectionGap, null);
		Paint defaultPaint = new Paint();
		LinearGradient shader = new LinearGradient(0, 0, 0,
				bitmapWithReflection.getHeight(), 0x77ffffff, 0x00ffffff,
				Shader.TileMode.MIRROR);
		defaultPaint.setShader(shader);
		// DST_IN keeps the reflection already drawn and scales its alpha by the gradient's alpha.
		// The rectangle reaches past the bitmap by reflectionGap, but drawing is clipped to the
		// bitmap.
		defaultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, width, bitmapWithReflection.getHeight()
				+ reflectionGap, defaultPaint);
		return bitmapWithReflection;

	}
	/**
	 * Takes seconds and returns minutes and seconds, each padded to two digits, with an unpadded
	 * hour prefix only from one hour up; 65 gives "01:05" and 3725 gives "1:02:05".
	 */
	public static String getVideoLength(final int videoLength) {
		// Holds milliseconds. The int product wraps for inputs above about 2147483 seconds, and a
		// wrapped negative value returns "" below.
		final int videoSeconds = videoLength * 1000;

		if (videoSeconds < 0) return "";

		try {
			final long hours = TimeUnit.MILLISECONDS.toHours(videoSeconds);
			final int milliMinutes = (int) (videoSeconds - TimeUnit.HOURS.toMillis(hours));

			final long minutes = TimeUnit.MILLISECONDS.toMinutes(milliMinutes);
			final int milliSeconds = (int) (milliMinutes - TimeUnit.MINUTES.toMillis(minutes));

			final long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds);

			final StringBuilder stringBuilder = new StringBuilder(64);
			if (hours > 0) {
				stringBuilder.append(hours);
				stringBuilder.append(":");
			}
			if (minutes < 10) {
				stringBuilder.append("0"+minutes);
			} else {
				stringBuilder.append(minutes);
			}
			stringBuilder.append(":");
			if (seconds < 10) {
				stringBuilder.append("0"+seconds);
			}else
			stringBuilder.append(seconds);

			return stringBuilder.toString();
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * Tests the extensions in this order and returns the first match, so a URL containing both
	 * ".m3u8" and ".mp4" gives "HLS". Each test is a substring match anywhere in the URL, query
	 * text included.
	 */
	public static String getStreamProtocol(String streamurl) {
		if (streamurl.contains(".f4m"))
			return "HDS";
		else if (streamurl.contains(".m3u8"))
			return "HLS";
		else if (streamurl.contains(".mp4"))
			return "HTTP";
		else if (streamurl.contains(".mpd"))
			return "MPEGDASH";
		else 
			return "others";


	}
	/**
	 * When there is no active network, getActiveNetworkInfo() returns null and "Other" is
	 * reported. Mobile data and every other type report "Other".
	 */
	public static String getConnectionType(Context context){
		 ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 String type = null;
		 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		 if (activeNetwork == null)
			 return "Other";
		 switch (activeNetwork.getType()){
		 
		  
		 case ConnectivityManager.TYPE_WIFI:
			 type = "WiFi";
		  break;
		 case ConnectivityManager.TYPE_ETHERNET:
			 type ="Ethernet";
		  break;
		 default:
			 type ="Other";
			 break;
		 }
		 
		 return type;
	}

}
