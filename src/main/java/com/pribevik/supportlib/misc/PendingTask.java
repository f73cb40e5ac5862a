/*
 * Package-private class with no fields, methods or behaviour.
 */
package com.pribevik.supportlib.misc;

class PendingTask {
}
