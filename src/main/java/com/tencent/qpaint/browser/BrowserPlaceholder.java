/*
 * Declares an empty package-private class with no members.
 */
package com.tencent.qpaint.browser;

class BrowserPlaceholder {
}
