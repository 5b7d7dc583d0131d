package com.palantir.crypto2;

/**
 * Provide a location to store the {@link KeyMaterial}.
 */
public interface KeyStorageStrategy {

  /**
   * Store the key with the given identifier.
   */
  void put(String keyName, KeyMaterial keyMaterial);

  /**
   * Get the key with the given identifier.
   */
  KeyMaterial get(String keyName);

  /**
   * Remove the key with the given identifier.
   */
  void remove(String keyName);
}
