/*
 * Models one network connection from an alert as twenty nullable fields. They cover the
 * application, the source and destination endpoints, NAT translations, protocol, direction,
 * status, risk score and URL details. Jackson builds it through create, matching each JSON key to
 * the @JsonProperty parameter of the same name, and create forwards all twenty in declaration
 * order. Apart from the domain registration time, every field is kept as a String, so addresses
 * and ports are not parsed or checked here.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/** Network connection in an alert (Graph networkConnection). */
@JsonAutoDetect
@AutoValue
public abstract class NetworkConnection {
    @JsonProperty("applicationName") @Nullable public abstract String applicationName();
    @JsonProperty("destinationAddress") @Nullable public abstract String destinationAddress();
    @JsonProperty("destinationDomain") @Nullable public abstract String destinationDomain();
    @JsonProperty("destinationLocation") @Nullable public abstract String destinationLocation();
    /**
     * Ports are Strings, not numbers. With Jackson's default coercion a JSON 443 is read as the
     * text "443", and a caller that needs a number must parse it.
     */
    @JsonProperty("destinationPort") @Nullable public abstract String destinationPort();
    @JsonProperty("destinationUrl") @Nullable public abstract String destinationUrl();
    @JsonProperty("direction") @Nullable public abstract String direction();
    /**
     * This is the one DateTime field; everything else in the connection stays textual.
     */
    @JsonProperty("domainRegisteredDateTime") @Nullable public abstract DateTime domainRegisteredDateTime();
    @JsonProperty("localDnsName") @Nullable public abstract String localDnsName();
    @JsonProperty("natDestinationAddress") @Nullable public abstract String natDestinationAddress();
    @JsonProperty("natDestinationPort") @Nullable public abstract String natDestinationPort();
    @JsonProperty("natSourceAddress") @Nullable public abstract String natSourceAddress();
    @JsonProperty("natSourcePort") @Nullable public abstract String natSourcePort();
    @JsonProperty("protocol") @Nullable public abstract String protocol();
    /**
     * The risk score is text too, so comparing scores needs a numeric parse; a text comparison
     * would rank "9" above "10".
     */
    @JsonProperty("riskScore") @Nullable public abstract String riskScore();
    @JsonProperty("sourceAddress") @Nullable public abstract String sourceAddress();
    @JsonProperty("sourceLocation") @Nullable public abstract String sourceLocation();
    @JsonProperty("sourcePort") @Nullable public abstract String sourcePort();
    @JsonProperty("status") @Nullable public abstract String status();
    @JsonProperty("urlParameters") @Nullable public abstract String urlParameters();

    /**
     * Every parameter is optional: an object with only sourceAddress set yields an instance whose
     * other nineteen accessors return null.
     */
    @JsonCreator
    public static NetworkConnection create(
            @JsonProperty("applicationName") @Nullable String applicationName,
            @JsonProperty("destinationAddress") @Nullable String destinationAddress,
            @JsonProperty("destinationDomain") @Nullable String destinationDomain,
            @JsonProperty("destinationLocation") @Nullable String destinationLocation,
            @JsonProperty("destinationPort") @Nullable String destinationPort,
            @JsonProperty("destinationUrl") @Nullable String destinationUrl,
            @JsonProperty("direction") @Nullable String direction,
            @JsonProperty("domainRegisteredDateTime") @Nullable DateTime domainRegisteredDateTime,
            @JsonProperty("localDnsName") @Nullable String localDnsName,
            @JsonProperty("natDestinationAddress") @Nullable String natDestinationAddress,
            @JsonProperty("natDestinationPort") @Nullable String natDestinationPort,
            @JsonProperty("natSourceAddress") @Nullable String natSourceAddress,
            @JsonProperty("natSourcePort") @Nullable String natSourcePort,
            @JsonProperty("protocol") @Nullable String protocol,
            @JsonProperty("riskScore") @Nullable String riskScore,
            @JsonProperty("sourceAddress") @Nullable String sourceAddress,
            @JsonProperty("sourceLocation") @Nullable String sourceLocation,
            @JsonProperty("sourcePort") @Nullable String sourcePort,
            @JsonProperty("status") @Nullable String status,
            @JsonProperty("urlParameters") @Nullable String urlParameters) {
        // With nineteen String parameters, a swap in this call still compiles but silently moves
        // values between fields, for example sourcePort into natSourcePort. Keep the order of the
        // parameters above.
        return new AutoValue_NetworkConnection(applicationName, destinationAddress,
                destinationDomain, destinationLocation, destinationPort, destinationUrl, direction,
                domainRegisteredDateTime, localDnsName, natDestinationAddress, natDestinationPort,
                natSourceAddress, natSourcePort, protocol, riskScore, sourceAddress, sourceLocation,
                sourcePort, status, urlParameters);
    }
}
