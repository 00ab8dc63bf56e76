/*
 * Abstract parser base: subclasses parse a response with its redirect id and URL, and implement
 * cleanUp.
 */
package com.galsavik.jioads.instreamads.vastparser

import com.galsavik.jioads.network.ConnectionHandler

internal abstract class JioVastParserUtility {

    protected var connectionHandler: ConnectionHandler? = null

    abstract fun requestParser(response: String?, redirectID: String?, redirectUrl: String?)

    abstract fun cleanUp()
}
