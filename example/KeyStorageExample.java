import com.palantir.crypto2.FileKeyStorageStrategy;
import com.palantir.crypto2.KeyMaterial;
import com.palantir.crypto2.KeyStorageStrategy;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import javax.crypto.KeyGenerator;

/**
 * Puts a fresh AES key under each name given, reads it back through a new storage on the same
 * directory, prints whether it matches, and removes it.
 */
public class KeyStorageExample {
  /**
   * The first argument is the key directory and every later argument is a key name, so the loop
   * starts at index 1.
   */
  public static void main(String[] args) throws Exception {
    Path directory = Path.of(args[0]);
    KeyPairGenerator pairs = KeyPairGenerator.getInstance("RSA");
    pairs.initialize(2048);
    KeyPair pair = pairs.generateKeyPair();
    KeyGenerator keys = KeyGenerator.getInstance("AES");
    keys.init(256);
    SecureRandom random = new SecureRandom();
    for (int i = 1; i < args.length; i++) {
      byte[] iv = new byte[16];
      random.nextBytes(iv);
      KeyMaterial put = KeyMaterial.of(keys.generateKey(), iv);
      // A second storage on the same directory does the read, so a match shows the key came back
      // from its file and the shared pair.
      new FileKeyStorageStrategy(directory, pair).put(args[i], put);
      KeyStorageStrategy reopened = new FileKeyStorageStrategy(directory, pair);
      System.out.println(args[i] + " matches: " + put.equals(reopened.get(args[i])));
      reopened.remove(args[i]);
    }
  }
}
