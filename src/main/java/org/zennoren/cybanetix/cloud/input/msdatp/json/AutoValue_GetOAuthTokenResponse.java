/*
 * Holds the seven values of an OAuth token response in final fields, set once by the constructor
 * and read through accessors that carry the JSON key names. The three String fields must be
 * non-null, and the int and long fields take any value. equals, hashCode and toString all cover
 * every field, so two responses are equal only when each value matches.
 */
package org.zennoren.cybanetix.cloud.input.msdatp.json;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_GetOAuthTokenResponse extends GetOAuthTokenResponse {

  private final String token_type;

  private final int expires_in;

  private final int ext_expires_in;

  private final long expires_on;

  private final long not_before;

  private final String resource;

  private final String access_token;

  AutoValue_GetOAuthTokenResponse(
      String token_type,
      int expires_in,
      int ext_expires_in,
      long expires_on,
      long not_before,
      String resource,
      String access_token) {
    // Checks run in parameter order and each one throws before any later field is assigned, so
    // with token_type and resource both null the message names token_type.
    if (token_type == null) {
      throw new NullPointerException("Null token_type");
    }
    this.token_type = token_type;
    this.expires_in = expires_in;
    this.ext_expires_in = ext_expires_in;
    this.expires_on = expires_on;
    this.not_before = not_before;
    if (resource == null) {
      throw new NullPointerException("Null resource");
    }
    this.resource = resource;
    if (access_token == null) {
      throw new NullPointerException("Null access_token");
    }
    this.access_token = access_token;
  }

  @Override
  @JsonProperty(value = "token_type")
  public String token_type() {
    return token_type;
  }

  @Override
  @JsonProperty(value = "expires_in")
  public int expires_in() {
    return expires_in;
  }

  @Override
  @JsonProperty(value = "ext_expires_in")
  public int ext_expires_in() {
    return ext_expires_in;
  }

  @Override
  @JsonProperty(value = "expires_on")
  public long expires_on() {
    return expires_on;
  }

  @Override
  @JsonProperty(value = "not_before")
  public long not_before() {
    return not_before;
  }

  @Override
  @JsonProperty(value = "resource")
  public String resource() {
    return resource;
  }

  @Override
  @JsonProperty(value = "access_token")
  public String access_token() {
    return access_token;
  }

  @Override
  public String toString() {
    return "GetOAuthTokenResponse{"
        + "token_type=" + token_type + ", "
        + "expires_in=" + expires_in + ", "
        + "ext_expires_in=" + ext_expires_in + ", "
        + "expires_on=" + expires_on + ", "
        + "not_before=" + not_before + ", "
        + "resource=" + resource + ", "
        + "access_token=" + access_token
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any GetOAuthTokenResponse, comparing primitives with == and strings with equals
    // through the other object's accessors.
    if (o instanceof GetOAuthTokenResponse) {
      GetOAuthTokenResponse that = (GetOAuthTokenResponse) o;
      return this.token_type.equals(that.token_type())
          && this.expires_in == that.expires_in()
          && this.ext_expires_in == that.ext_expires_in()
          && this.expires_on == that.expires_on()
          && this.not_before == that.not_before()
          && this.resource.equals(that.resource())
          && this.access_token.equals(that.access_token());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplying by 1000003 overflows freely; Java int arithmetic wraps silently, so a large
    // result is still a valid hash.
    int h = 1;
    h *= 1000003;
    h ^= this.token_type.hashCode();
    h *= 1000003;
    h ^= this.expires_in;
    h *= 1000003;
    h ^= this.ext_expires_in;
    h *= 1000003;
    // A long is folded to an int by XORing its high half into its low half, and the compound
    // assignment keeps the low 32 bits. For example, 0x100000002 shifted right by 32 gives 1, 1
    // XOR 0x100000002 is 0x100000003, and the low 32 bits are 3.
    h ^= (this.expires_on >>> 32) ^ this.expires_on;
    h *= 1000003;
    h ^= (this.not_before >>> 32) ^ this.not_before;
    h *= 1000003;
    h ^= this.resource.hashCode();
    h *= 1000003;
    h ^= this.access_token.hashCode();
    return h;
  }

}
