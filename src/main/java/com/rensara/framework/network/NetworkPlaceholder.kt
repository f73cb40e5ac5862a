/*
 * Declares an empty class with no members in the network package.
 */
package com.rensara.framework.network

class NetworkPlaceholder
