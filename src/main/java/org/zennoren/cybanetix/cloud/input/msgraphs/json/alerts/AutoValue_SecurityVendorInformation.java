/*
 * Stores the four provider and vendor strings that SecurityVendorInformation.create passes in and
 * hands them back unchanged. The @JsonProperty names on the accessors let Jackson write an
 * instance under the same keys it was read from.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/** Immutable value behind SecurityVendorInformation. */
final class AutoValue_SecurityVendorInformation extends SecurityVendorInformation {
  private final String provider;
  private final String providerVersion;
  private final String subProvider;
  private final String vendor;

  /**
   * All four parameters are Strings, so a swap in the order would compile but fill the wrong
   * fields; keep it in step with SecurityVendorInformation.create. Any of them may be null.
   */
  AutoValue_SecurityVendorInformation(
      @Nullable String provider,
      @Nullable String providerVersion,
      @Nullable String subProvider,
      @Nullable String vendor) {
    this.provider = provider;
    this.providerVersion = providerVersion;
    this.subProvider = subProvider;
    this.vendor = vendor;
  }

  @JsonProperty("provider")
  @Nullable
  @Override
  public String provider() {
    return provider;
  }

  @JsonProperty("providerVersion")
  @Nullable
  @Override
  public String providerVersion() {
    return providerVersion;
  }

  @JsonProperty("subProvider")
  @Nullable
  @Override
  public String subProvider() {
    return subProvider;
  }

  @JsonProperty("vendor")
  @Nullable
  @Override
  public String vendor() {
    return vendor;
  }
}
