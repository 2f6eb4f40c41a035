/*
 * Holds one message trace record as an immutable value. The constructor, reached through
 * Message.create, checks and stores fifteen fields, and the accessors return them under the JSON
 * property names that Jackson reads and writes. toString, equals and hashCode are all built from
 * every one of those fields. Every reference field except Subject, ToIP and FromIP must be
 * non-null, while Size and Index are primitive ints and so always hold a value.
 */
package org.zennoren.cybanetix.cloud.input.o365exch.json;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_Message extends Message {
  private final Message.Metadata metadata;
  private final String Organization;
  private final String MessageId;
  private final String Received;
  private final String SenderAddress;
  private final String RecipientAddress;
  private final String Subject;
  private final String Status;
  private final String ToIP;
  private final String FromIP;
  private final int Size;
  private final String MessageTraceId;
  private final String StartDate;
  private final String EndDate;
  private final int Index;

  /**
   * Package-private, so callers go through Message.create. The checks run in parameter order, so
   * when several required values are null the exception names the first one: a null Organization
   * together with a null Status reports Organization.
   */
  AutoValue_Message(
      Message.Metadata metadata,
      String Organization,
      String MessageId,
      String Received,
      String SenderAddress,
      String RecipientAddress,
      @javax.annotation.Nullable String Subject,
      String Status,
      @javax.annotation.Nullable String ToIP,
      @javax.annotation.Nullable String FromIP,
      int Size,
      String MessageTraceId,
      String StartDate,
      String EndDate,
      int Index) {
    if (metadata == null) {
      throw new NullPointerException("Null metadata");
    }
    this.metadata = metadata;
    if (Organization == null) {
      throw new NullPointerException("Null Organization");
    }
    this.Organization = Organization;
    if (MessageId == null) {
      throw new NullPointerException("Null MessageId");
    }
    this.MessageId = MessageId;
    if (Received == null) {
      throw new NullPointerException("Null Received");
    }
    this.Received = Received;
    if (SenderAddress == null) {
      throw new NullPointerException("Null SenderAddress");
    }
    this.SenderAddress = SenderAddress;
    if (RecipientAddress == null) {
      throw new NullPointerException("Null RecipientAddress");
    }
    this.RecipientAddress = RecipientAddress;
    // Subject, ToIP and FromIP are stored without a check because they are declared nullable;
    // equals and hashCode handle their null case separately.
    this.Subject = Subject;
    if (Status == null) {
      throw new NullPointerException("Null Status");
    }
    this.Status = Status;
    this.ToIP = ToIP;
    this.FromIP = FromIP;
    this.Size = Size;
    if (MessageTraceId == null) {
      throw new NullPointerException("Null MessageTraceId");
    }
    this.MessageTraceId = MessageTraceId;
    if (StartDate == null) {
      throw new NullPointerException("Null StartDate");
    }
    this.StartDate = StartDate;
    if (EndDate == null) {
      throw new NullPointerException("Null EndDate");
    }
    this.EndDate = EndDate;
    this.Index = Index;
  }

  /**
   * Metadata for reference by this entry.
   */
  @JsonProperty(value = "__metadata")
  @Override
  public Message.Metadata metadata() {
    // Exposed under the JSON key __metadata rather than metadata, which matches the key
    // Message.create reads.
    return metadata;
  }

  /**
   * Organization from which the message was sent.
   */
  @JsonProperty(value = "Organization")
  @Override
  public String Organization() {
    return Organization;
  }

  /**
   * Unique id for this message.
   */
  @JsonProperty(value = "MessageId")
  @Override
  public String MessageId() {
    return MessageId;
  }

  /**
   * Time this message was received.
   */
  @JsonProperty(value = "Received")
  @Override
  public String Received() {
    return Received;
  }

  /**
   * The sender's email address.
   */
  @JsonProperty(value = "SenderAddress")
  @Override
  public String SenderAddress() {
    return SenderAddress;
  }

  /**
   * The recipient's email address.
   */
  @JsonProperty(value = "RecipientAddress")
  @Override
  public String RecipientAddress() {
    return RecipientAddress;
  }

  /**
   * The email subject.
   */
  @JsonProperty(value = "Subject")
  @javax.annotation.Nullable
  @Override
  public String Subject() {
    return Subject;
  }

  /**
   * The status of the email.
   */
  @JsonProperty(value = "Status")
  @Override
  public String Status() {
    return Status;
  }

  /**
   * The IP address the email was sent to.
   */
  @JsonProperty(value = "ToIP")
  @javax.annotation.Nullable
  @Override
  public String ToIP() {
    return ToIP;
  }

  /**
   * The IP address the email was from.
   */
  @JsonProperty(value = "FromIP")
  @javax.annotation.Nullable
  @Override
  public String FromIP() {
    return FromIP;
  }

  /**
   * The size of the email in bytes.
   */
  @JsonProperty(value = "Size")
  @Override
  public int Size() {
    return Size;
  }

  /**
   * A unique id for this message trace with the deliver metadata.
   */
  @JsonProperty(value = "MessageTraceId")
  @Override
  public String MessageTraceId() {
    return MessageTraceId;
  }

  /**
   * The start date for the date range queried.
   */
  @JsonProperty(value = "StartDate")
  @Override
  public String StartDate() {
    return StartDate;
  }

  /**
   * The end date for the date range queried.
   */
  @JsonProperty(value = "EndDate")
  @Override
  public String EndDate() {
    return EndDate;
  }

  /**
   * The next index to use for paging.
   */
  @JsonProperty(value = "Index")
  @Override
  public int Index() {
    return Index;
  }

  @Override
  public String toString() {
    // Nullable fields that are null print as the text null, for example Subject=null.
    return "Message{"
        + "metadata=" + metadata + ", "
        + "Organization=" + Organization + ", "
        + "MessageId=" + MessageId + ", "
        + "Received=" + Received + ", "
        + "SenderAddress=" + SenderAddress + ", "
        + "RecipientAddress=" + RecipientAddress + ", "
        + "Subject=" + Subject + ", "
        + "Status=" + Status + ", "
        + "ToIP=" + ToIP + ", "
        + "FromIP=" + FromIP + ", "
        + "Size=" + Size + ", "
        + "MessageTraceId=" + MessageTraceId + ", "
        + "StartDate=" + StartDate + ", "
        + "EndDate=" + EndDate + ", "
        + "Index=" + Index
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Message, not only this class, and compares through the other object's accessors,
    // so two records are equal exactly when all fifteen values match.
    if (o instanceof Message) {
      Message that = (Message) o;
      // Required fields call equals directly because the constructor ruled out null for them; the
      // three nullable ones test for null first, so two null subjects count as equal.
      return this.metadata.equals(that.metadata())
          && this.Organization.equals(that.Organization())
          && this.MessageId.equals(that.MessageId())
          && this.Received.equals(that.Received())
          && this.SenderAddress.equals(that.SenderAddress())
          && this.RecipientAddress.equals(that.RecipientAddress())
          && (this.Subject == null ? that.Subject() == null : this.Subject.equals(that.Subject()))
          && this.Status.equals(that.Status())
          && (this.ToIP == null ? that.ToIP() == null : this.ToIP.equals(that.ToIP()))
          && (this.FromIP == null ? that.FromIP() == null : this.FromIP.equals(that.FromIP()))
          && this.Size == that.Size()
          && this.MessageTraceId.equals(that.MessageTraceId())
          && this.StartDate.equals(that.StartDate())
          && this.EndDate.equals(that.EndDate())
          && this.Index == that.Index();
    }
    return false;
  }

  /**
   * Multiplies the running value by 1000003 before XOR-ing in each field's hash in declaration
   * order, so reordering fields changes the result: starting from 1, after the first field h$ is
   * 1000003 ^ metadata.hashCode(). Overflow wraps under int arithmetic.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= metadata.hashCode();
    h$ *= 1000003;
    h$ ^= Organization.hashCode();
    h$ *= 1000003;
    h$ ^= MessageId.hashCode();
    h$ *= 1000003;
    h$ ^= Received.hashCode();
    h$ *= 1000003;
    h$ ^= SenderAddress.hashCode();
    h$ *= 1000003;
    h$ ^= RecipientAddress.hashCode();
    h$ *= 1000003;
    // A null nullable field contributes 0, which keeps the result consistent with equals treating
    // two nulls as equal.
    h$ ^= (Subject == null) ? 0 : Subject.hashCode();
    h$ *= 1000003;
    h$ ^= Status.hashCode();
    h$ *= 1000003;
    h$ ^= (ToIP == null) ? 0 : ToIP.hashCode();
    h$ *= 1000003;
    h$ ^= (FromIP == null) ? 0 : FromIP.hashCode();
    h$ *= 1000003;
    // Primitive ints are mixed in by value, so a Size of 2048 XORs 2048 into the running value.
    h$ ^= Size;
    h$ *= 1000003;
    h$ ^= MessageTraceId.hashCode();
    h$ *= 1000003;
    h$ ^= StartDate.hashCode();
    h$ *= 1000003;
    h$ ^= EndDate.hashCode();
    h$ *= 1000003;
    h$ ^= Index;
    return h$;
  }
}
