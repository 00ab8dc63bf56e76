/*
 * Exception whose message is also kept as the readable error property.
 */
package com.galsavik.jioads.exception

class StringEmptyException(val error: String) : Exception(error)
