/*
 * Turns key material into bytes with a public key, and back with a private key.
 */
package com.palantir.crypto2;

import java.security.PrivateKey;
import java.security.PublicKey;

interface KeySerializer {
  byte[] wrap(KeyMaterial payload, PublicKey key);

  KeyMaterial unwrap(byte[] payload, PrivateKey key);

  int getVersion();
}
