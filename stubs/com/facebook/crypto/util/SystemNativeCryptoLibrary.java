// Stands in for conceal's native crypto library; the stand-in Crypto needs none (javax.crypto).
package com.facebook.crypto.util;

public class SystemNativeCryptoLibrary {
}
