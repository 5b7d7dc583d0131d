/*
 * Puts two keys under different names into a subdirectory that does not exist yet. It reads them
 * back through a second storage object on the same directory and key pair, then checks that
 * removing one name leaves the other readable.
 */
package com.palantir.crypto2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.security.KeyPair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileKeyStorageStrategyTest {
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void putGetAndRemoveByName() {
    // Because "keys" is not created here, the first put must create it.
    Path directory = folder.getRoot().toPath().resolve("keys");
    KeyPair pair = KeySerializerV1Test.rsaPair();
    KeyMaterial first = KeyMaterial.of(KeySerializerV1Test.aesKey(), new byte[] {1});
    KeyMaterial second = KeyMaterial.of(KeySerializerV1Test.aesKey(), new byte[] {2});
    KeyStorageStrategy storage = new FileKeyStorageStrategy(directory, pair);
    storage.put("first", first);
    storage.put("second", second);

    KeyStorageStrategy reopened = new FileKeyStorageStrategy(directory, pair);
    assertEquals(first, reopened.get("first"));
    assertEquals(second, reopened.get("second"));

    reopened.remove("first");
    // The first instance sees the removal too, since the instances share only the files.
    assertThrows(UncheckedIOException.class, () -> storage.get("first"));
    assertEquals(second, storage.get("second"));
  }
}
