// Stands in for conceal's Entity: the name a stream is encrypted for; it must match to decrypt.
package com.facebook.crypto;

public class Entity {
    final String name;

    public Entity(String name) {
        this.name = name;
    }
}
