/*
 * Stand-in for the Android TV companion library's XmlTvParser (no registry serves the library):
 * reads an XMLTV document into a TvListing. Besides the XMLTV elements (channel with id,
 * display-name and display-number; programme with start, stop, channel, title, desc, category,
 * icon and rating/value), it reads the stream of a channel or programme from
 * <video src="URL" type="hls|dash|ss|other"/> (type guessed from the URL when left out; a
 * programme without one plays its channel's) and ad slots of a programme from
 * <ad start="TIME" stop="TIME" src="URL"/>. Times are XMLTV's "yyyyMMddHHmmss +zzzz".
 */
package com.google.android.media.tv.companionlibrary;

import android.media.tv.TvContentRating;
import android.net.Uri;
import android.util.Xml;

import com.google.android.exoplayer2.util.Util;
import com.google.android.media.tv.companionlibrary.model.Advertisement;
import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.InternalProviderData;
import com.google.android.media.tv.companionlibrary.model.Program;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class XmlTvParser {
    /** Video types by their index, which is ExoPlayer's C.TYPE_DASH, TYPE_SS, TYPE_HLS, TYPE_OTHER. */
    private static final List<String> VIDEO_TYPES = Arrays.asList("dash", "ss", "hls", "other");
    private static final String RATING_DOMAIN = "com.android.tv";

    private XmlTvParser() {
    }

    public static class XmlTvParseException extends Exception {
        public XmlTvParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static TvListing parse(InputStream inputStream) throws XmlTvParseException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            if (parser.nextTag() != XmlPullParser.START_TAG || !"tv".equals(parser.getName())) {
                throw new XmlPullParserException("The root element is not <tv>");
            }
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            List<Channel> channels = new ArrayList<>();
            List<Program> programs = new ArrayList<>();
            while (nextChild(parser, "tv")) {
                if ("channel".equals(parser.getName())) {
                    channels.add(parseChannel(parser));
                } else if ("programme".equals(parser.getName())) {
                    programs.add(parseProgram(parser, format));
                } else {
                    skip(parser);
                }
            }
            Map<Long, InternalProviderData> channelVideos = new HashMap<>();
            for (Channel channel : channels) {
                channelVideos.put((long) channel.getOriginalNetworkId(), channel.getInternalProviderData());
            }
            for (Program program : programs) {
                InternalProviderData channelVideo = channelVideos.get(program.getChannelId());
                InternalProviderData data = program.getInternalProviderData();
                if (data.getVideoUrl() == null && channelVideo != null) {
                    data.setVideoUrl(channelVideo.getVideoUrl());
                    data.setVideoType(channelVideo.getVideoType());
                }
            }
            return new TvListing(channels, programs);
        } catch (XmlPullParserException | IOException | ParseException e) {
            throw new XmlTvParseException("Not a valid XMLTV document: " + e.getMessage(), e);
        }
    }

    private static Channel parseChannel(XmlPullParser parser)
            throws XmlPullParserException, IOException, ParseException {
        Channel channel = new Channel();
        channel.setOriginalNetworkId(channelKey(attribute(parser, "id")));
        while (nextChild(parser, "channel")) {
            switch (parser.getName()) {
                case "display-name":
                    String name = parser.nextText();
                    if (channel.getDisplayName() == null) {
                        channel.setDisplayName(name);
                    }
                    break;
                case "display-number":
                    channel.setDisplayNumber(parser.nextText());
                    break;
                case "video":
                    channel.setInternalProviderData(parseVideo(parser, new InternalProviderData()));
                    break;
                default:
                    skip(parser);
            }
        }
        return channel;
    }

    private static Program parseProgram(XmlPullParser parser, DateFormat format)
            throws XmlPullParserException, IOException, ParseException {
        Program program = new Program();
        program.setChannelId(channelKey(attribute(parser, "channel")));
        program.setStartTimeUtcMillis(parseTime(parser, "start", format));
        program.setEndTimeUtcMillis(parseTime(parser, "stop", format));
        InternalProviderData data = new InternalProviderData();
        List<String> genres = new ArrayList<>();
        List<TvContentRating> ratings = new ArrayList<>();
        while (nextChild(parser, "programme")) {
            switch (parser.getName()) {
                case "title":
                    program.setTitle(parser.nextText());
                    break;
                case "desc":
                    program.setDescription(parser.nextText());
                    break;
                case "category":
                    genres.add(parser.nextText());
                    break;
                case "icon":
                    program.setPosterArtUri(attribute(parser, "src"));
                    skip(parser);
                    break;
                case "rating":
                    String system = attribute(parser, "system");
                    while (nextChild(parser, "rating")) {
                        if ("value".equals(parser.getName())) {
                            ratings.add(TvContentRating.createRating(RATING_DOMAIN, system, parser.nextText()));
                        } else {
                            skip(parser);
                        }
                    }
                    break;
                case "video":
                    parseVideo(parser, data);
                    break;
                case "ad":
                    data.addAd(new Advertisement(parseTime(parser, "start", format),
                            parseTime(parser, "stop", format), attribute(parser, "src")));
                    skip(parser);
                    break;
                default:
                    skip(parser);
            }
        }
        program.setBroadcastGenres(genres.toArray(new String[0]));
        program.setContentRatings(ratings.toArray(new TvContentRating[0]));
        program.setInternalProviderData(data);
        return program;
    }

    private static InternalProviderData parseVideo(XmlPullParser parser, InternalProviderData data)
            throws XmlPullParserException, IOException, ParseException {
        String url = attribute(parser, "src");
        String type = parser.getAttributeValue(null, "type");
        int knownType = type == null ? -1 : VIDEO_TYPES.indexOf(type.toLowerCase(Locale.US));
        data.setVideoUrl(url);
        data.setVideoType(knownType >= 0 ? knownType : Util.inferContentType(Uri.parse(url)));
        skip(parser);
        return data;
    }

    private static long parseTime(XmlPullParser parser, String name, DateFormat format)
            throws ParseException {
        return format.parse(attribute(parser, name)).getTime();
    }

    private static String attribute(XmlPullParser parser, String name) throws ParseException {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            throw new ParseException("<" + parser.getName() + "> has no " + name, 0);
        }
        return value;
    }

    /** A channel's XMLTV id as its original network id, which its programs point at. */
    private static int channelKey(String xmlTvId) {
        return xmlTvId.hashCode();
    }

    /** Passes over the current element and all that it holds. */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        String element = parser.getName();
        while (nextChild(parser, element)) {
            skip(parser);
        }
    }

    /** Moves to the next start tag inside the element, or past its end tag. */
    private static boolean nextChild(XmlPullParser parser, String element)
            throws XmlPullParserException, IOException {
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
            if (event == XmlPullParser.END_TAG && element.equals(parser.getName())) {
                return false;
            }
        }
        throw new XmlPullParserException("The document ends inside <" + element + ">");
    }
}
