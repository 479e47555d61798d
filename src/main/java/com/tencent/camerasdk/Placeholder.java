/*
 * An empty final class that declares no fields or methods.
 */
package com.tencent.camerasdk;

public final class Placeholder {
}
