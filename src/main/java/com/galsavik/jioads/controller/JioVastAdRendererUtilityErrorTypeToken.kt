/*
 * Gson type token for ArrayList<String>, so generic lists deserialize despite type erasure.
 */
package com.galsavik.jioads.controller

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class JioVastAdRendererUtilityErrorTypeToken : TypeToken<ArrayList<String>>()
