/*
 * Immutable value holder for an alert comment: the text, who wrote it and when, each set once in
 * the constructor and read back through accessors whose @JsonProperty names give the JSON keys
 * when Jackson writes it. The constructor rejects a null in any of the three fields with
 * NullPointerException. equals and hashCode cover all three fields, so two instances with the same
 * values behave as one key in sets and maps.
 */
package org.zennoren.cybanetix.cloud.input.msdatp.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

final class AutoValue_AlertComment extends AlertComment {

  private final String comment;

  private final String createdBy;

  private final DateTime createdTime;

  AutoValue_AlertComment(
      String comment,
      String createdBy,
      DateTime createdTime) {
    if (comment == null) {
      throw new NullPointerException("Null comment");
    }
    this.comment = comment;
    if (createdBy == null) {
      throw new NullPointerException("Null createdBy");
    }
    this.createdBy = createdBy;
    if (createdTime == null) {
      throw new NullPointerException("Null createdTime");
    }
    this.createdTime = createdTime;
  }

  @Override
  @JsonProperty(value = "comment")
  public String comment() {
    return comment;
  }

  @Override
  @JsonProperty(value = "createdBy")
  public String createdBy() {
    return createdBy;
  }

  @Override
  @JsonProperty(value = "createdTime")
  public DateTime createdTime() {
    return createdTime;
  }

  @Override
  public String toString() {
    return "AlertComment{"
        + "comment=" + comment + ", "
        + "createdBy=" + createdBy + ", "
        + "createdTime=" + createdTime
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any AlertComment, not only this class, by reading the other side through its
    // accessors.
    if (o instanceof AlertComment) {
      AlertComment that = (AlertComment) o;
      return this.comment.equals(that.comment())
          && this.createdBy.equals(that.createdBy())
          && this.createdTime.equals(that.createdTime());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field's hash; starting from 1, the
    // first step gives 1000003.
    int h = 1;
    h *= 1000003;
    h ^= this.comment.hashCode();
    h *= 1000003;
    h ^= this.createdBy.hashCode();
    h *= 1000003;
    h ^= this.createdTime.hashCode();
    return h;
  }

}
