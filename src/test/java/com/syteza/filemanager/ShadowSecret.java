package com.syteza.filemanager;

import com.example.nativekeylib.Secret;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Stand-in for the app's native key library (libnativekeylib.so), which is not in this tree and
 * cannot load on the JVM. It holds none of the library's strings: every call answers a new random
 * value, so the code that reads a key runs, and whatever needs the real one (a server's signature,
 * a cipher name) fails as it does without the library.
 */
@Implements(Secret.class)
public class ShadowSecret {
    private static String random() {
        return UUID.randomUUID().toString();
    }

    @Implementation
    protected String stringFromJNI() { return random(); }

    @Implementation
    protected String stringEncryptFromJNI() { return random(); }

    @Implementation
    protected String stringDesFromJNI() { return random(); }

    @Implementation
    protected String productAKFromJNI() { return random(); }

    @Implementation
    protected String devolopAKFromJNI() { return random(); }

    @Implementation
    protected String productSKFromJNI() { return random(); }

    @Implementation
    protected String devolopSKFromJNI() { return random(); }

    @Implementation
    protected String feedbackPrivateKeyFromJNI() { return random(); }
}
