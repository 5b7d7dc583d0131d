package com.palantir.crypto2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.crypto.SecretKey;

/**
 * Instances never change after construction; the iv is copied on the way in and on the way out, so
 * no caller holds the stored array.
 */
@SuppressWarnings({"all"})
final class ImmutableKeyMaterial extends KeyMaterial {
  private final SecretKey secretKey;
  private final byte[] iv;

  private ImmutableKeyMaterial(
      SecretKey secretKey,
      byte[] iv) {
    this.secretKey = Objects.requireNonNull(secretKey, "secretKey");
    // Copies so later writes to the caller's array cannot change this instance; a null iv throws
    // NullPointerException here.
    this.iv = iv.clone();
  }

  // Stores both values as given, with no null check or copy; callers must pass a non-null key and
  // an array nothing else holds.
  private ImmutableKeyMaterial(ImmutableKeyMaterial original, SecretKey secretKey, byte[] iv) {
    this.secretKey = secretKey;
    this.iv = iv;
  }

  /**
   * @return The value of the {@code secretKey} attribute
   */
  @Override
  public SecretKey getSecretKey() {
    return secretKey;
  }

  /**
   * @return A copy of the value of the {@code iv} attribute
   */
  @Override
  public byte[] getIv() {
    // Returns a fresh copy each call, so callers cannot modify the stored iv.
    return iv.clone();
  }

  /**
   * Copy the current immutable object by setting a value for the {@link KeyMaterial#getSecretKey() secretKey} attribute.
   * A reference check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for secretKey
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableKeyMaterial withSecretKey(SecretKey value) {
    // The stored key is never null, so a null value fails this check and is rejected below.
    if (this.secretKey == value) return this;
    // The existing iv array is shared because no instance ever writes to or exposes it.
    return new ImmutableKeyMaterial(this, Objects.requireNonNull(value, "secretKey"), this.iv);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link KeyMaterial#getIv() iv}.
   * If the array is empty, an empty array will be set for {@code iv}.
   * @param elements The non-null elements for iv
   * @return A modified copy of {@code this} object
   */
  public final ImmutableKeyMaterial withIv(byte... elements) {
    // A null argument throws NullPointerException; the copy detaches the stored array from the
    // caller's.
    return new ImmutableKeyMaterial(this, this.secretKey, elements.clone());
  }

  /**
   * This instance is equal to all instances of {@code ImmutableKeyMaterial} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    return another instanceof ImmutableKeyMaterial
        && equalTo((ImmutableKeyMaterial) another);
  }

  private boolean equalTo(ImmutableKeyMaterial another) {
    // Compares iv contents, not references, so separately built instances with the same bytes are
    // equal.
    return secretKey.equals(another.secretKey)
        && Arrays.equals(iv, another.iv);
  }

  /**
   * Computes a hash code from attributes: {@code secretKey}, {@code iv}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Must stay consistent with equalTo; e.g. key hash 5 and an empty iv (array hash 1) give
    // (31*17+5)*17+1 = 9045, and int overflow wraps.
    int h = 31;
    h = h * 17 + secretKey.hashCode();
    h = h * 17 + Arrays.hashCode(iv);
    return h;
  }

  /**
   * Prints the immutable value {@code KeyMaterial} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "KeyMaterial{"
        + "secretKey=" + secretKey
        + ", iv=" + Arrays.toString(iv)
        + "}";
  }

  /**
   * Construct a new immutable {@code KeyMaterial} instance.
   * @param secretKey The value for the {@code secretKey} attribute
   * @param iv The value for the {@code iv} attribute
   * @return An immutable KeyMaterial instance
   */
  public static ImmutableKeyMaterial of(SecretKey secretKey, byte[] iv) {
    return new ImmutableKeyMaterial(secretKey, iv);
  }

  /**
   * Creates an immutable copy of a {@link KeyMaterial} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable KeyMaterial instance
   */
  public static ImmutableKeyMaterial copyOf(KeyMaterial instance) {
    // Returned as is, since it cannot change; other implementations are copied through their
    // accessors.
    if (instance instanceof ImmutableKeyMaterial) {
      return (ImmutableKeyMaterial) instance;
    }
    return ImmutableKeyMaterial.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableKeyMaterial ImmutableKeyMaterial}.
   * <pre>
   * ImmutableKeyMaterial.builder()
   *    .secretKey(javax.crypto.SecretKey) // required {@link KeyMaterial#getSecretKey() secretKey}
   *    .iv(byte) // required {@link KeyMaterial#getIv() iv}
   *    .build();
   * </pre>
   * @return A new ImmutableKeyMaterial builder
   */
  public static ImmutableKeyMaterial.Builder builder() {
    return new ImmutableKeyMaterial.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableKeyMaterial ImmutableKeyMaterial}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead should be used immediately to create instances.</em>
   */
  static final class Builder {
    private static final long INIT_BIT_SECRET_KEY = 0x1L;
    private static final long INIT_BIT_IV = 0x2L;
    /**
     * One bit per required attribute, both set at start; each setter clears its bit, and build
     * needs zero.
     */
    private long initBits = 0x3L;

    private SecretKey secretKey;
    private byte[] iv;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code KeyMaterial} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(KeyMaterial instance) {
      Objects.requireNonNull(instance, "instance");
      secretKey(instance.getSecretKey());
      iv(instance.getIv());
      return this;
    }

    /**
     * Initializes the value for the {@link KeyMaterial#getSecretKey() secretKey} attribute.
     * @param secretKey The value for secretKey 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder secretKey(SecretKey secretKey) {
      this.secretKey = Objects.requireNonNull(secretKey, "secretKey");
      initBits &= ~INIT_BIT_SECRET_KEY;
      return this;
    }

    /**
     * Sets or replaces all elements for {@link KeyMaterial#getIv() iv}.
     * Elements array cannot be null.
     * @param elements The elements for iv
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder iv(byte... elements) {
      this.iv = elements.clone();
      initBits &= ~INIT_BIT_IV;
      return this;
    }

    /**
     * Builds a new {@link ImmutableKeyMaterial ImmutableKeyMaterial}.
     * @return An immutable instance of KeyMaterial
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableKeyMaterial build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Values are already checked and copied by the setters, so the unchecked constructor is
      // used.
      return new ImmutableKeyMaterial(null, secretKey, iv);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Lists the unset attributes in a fixed order, e.g. "[secretKey, iv]" when neither is set.
      if ((initBits & INIT_BIT_SECRET_KEY) != 0) attributes.add("secretKey");
      if ((initBits & INIT_BIT_IV) != 0) attributes.add("iv");
      return "Cannot build KeyMaterial, some of required attributes are not set " + attributes;
    }
  }
}
