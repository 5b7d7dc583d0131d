package com.palantir.crypto2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Objects;

/**
 * Stores each {@link KeyMaterial} in its own file in a directory, wrapped under the public key of
 * a key pair and read back under its private key.
 */
public final class FileKeyStorageStrategy implements KeyStorageStrategy {
  /**
   * Files are written in version 1 format, and unwrap refuses any other version.
   */
  private final KeySerializer serializer = new KeySerializerV1();
  private final Path directory;
  private final KeyPair keyPair;

  /**
   * @param directory The directory holding one file per key name; created on the first put
   * @param keyPair The RSA key pair the key material is wrapped under
   */
  public FileKeyStorageStrategy(Path directory, KeyPair keyPair) {
    this.directory = Objects.requireNonNull(directory, "directory");
    this.keyPair = Objects.requireNonNull(keyPair, "keyPair");
  }

  @Override
  public void put(String keyName, KeyMaterial keyMaterial) {
    byte[] bytes = serializer.wrap(keyMaterial, keyPair.getPublic());
    try {
      // This does nothing when the directory exists, so every put can call it.
      Files.createDirectories(directory);
      // Default options create or truncate, so a second put under the same name replaces the
      // earlier key.
      Files.write(directory.resolve(keyName), bytes);
    } catch (IOException e) {
      throw new UncheckedIOException("Unable to store key " + keyName, e);
    }
  }

  @Override
  public KeyMaterial get(String keyName) {
    try {
      // A name never stored or already removed has no file, and that read failure surfaces as
      // UncheckedIOException.
      return serializer.unwrap(Files.readAllBytes(directory.resolve(keyName)), keyPair.getPrivate());
    } catch (IOException e) {
      throw new UncheckedIOException("Unable to read key " + keyName, e);
    }
  }

  @Override
  public void remove(String keyName) {
    try {
      // Removing an absent name is not an error.
      Files.deleteIfExists(directory.resolve(keyName));
    } catch (IOException e) {
      throw new UncheckedIOException("Unable to remove key " + keyName, e);
    }
  }
}
