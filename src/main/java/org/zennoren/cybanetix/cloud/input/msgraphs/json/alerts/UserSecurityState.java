/*
 * Represents a user's security state from a JSON alert as an immutable AutoValue type. Jackson
 * creates it through the create factory and serializes it through the annotated accessors. Logon
 * details, risk score and account type are optional, while accountName, domainName, emailRole and
 * userPrincipalName are required. Three nested enums fix the allowed values for email role, logon
 * type and account type.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

@JsonAutoDetect()
@AutoValue
public abstract class UserSecurityState {

    @JsonProperty("aadUserId")
    @Nullable
    public abstract String aadUserId();

    @JsonProperty("accountName")
    public abstract String accountName();

    @JsonProperty("domainName")
    public abstract String domainName();

    @JsonProperty("emailRole")
    public abstract EmailRole emailRole();

    @JsonProperty("isVpn")
    @Nullable
    public abstract Boolean isVpn();

    @JsonProperty("logonDateTime")
    @Nullable
    public abstract DateTime logonDateTime();

    @JsonProperty("logonId")
    @Nullable
    public abstract String logonId();

    @JsonProperty("logonIp")
    @Nullable
    public abstract String logonIp();

    @JsonProperty("logonLocation")
    @Nullable
    public abstract String logonLocation();

    @JsonProperty("logonType")
    @Nullable
    public abstract LogonType logonType();

    @JsonProperty("onPremisesSecurityIdentifier")
    @Nullable
    public abstract String onPremisesSecurityIdentifier();

    @JsonProperty("riskScore")
    @Nullable
    public abstract String riskScore();

    @JsonProperty("userAccountType")
    @Nullable
    public abstract UserAccountSecurityType userAccountType();

    @JsonProperty("userPrincipalName")
    public abstract String userPrincipalName();

    @JsonCreator
    public static UserSecurityState create(
            @JsonProperty("aadUserId") String aadUserId,
            @JsonProperty("accountName") String accountName,
            @JsonProperty("domainName") String domainName,
            @JsonProperty("emailRole") EmailRole emailRole,
            @JsonProperty("isVpn") Boolean isVpn,
            @JsonProperty("logonDateTime") DateTime logonDateTime,
            @JsonProperty("logonId") String logonId,
            @JsonProperty("logonIp") String logonIp,
            @JsonProperty("logonLocation") String logonLocation,
            @JsonProperty("logonType") LogonType logonType,
            @JsonProperty("onPremisesSecurityIdentifier") String onPremisesSecurityIdentifier,
            @JsonProperty("riskScore") String riskScore,
            @JsonProperty("userAccountType") UserAccountSecurityType userAccountType,
            @JsonProperty("userPrincipalName") String userPrincipalName
    ) {
        // Arguments follow the accessor declaration order; many neighbours share the String type,
        // so a misplaced argument compiles and silently swaps fields.
        return new AutoValue_UserSecurityState(
                aadUserId,
                accountName,
                domainName,
                emailRole,
                isVpn,
                logonDateTime,
                logonId,
                logonIp,
                logonLocation,
                logonType,
                onPremisesSecurityIdentifier,
                riskScore,
                userAccountType,
                userPrincipalName
        );
    }

	public enum UserAccountSecurityType {
        unknown,
        standard,
        power,
        administrator

    }

	/**
	 * "remoteInteractive" must keep its camel case to match the JSON value; unmatched strings
	 * fail, while a null logonType is accepted.
	 */
	public enum LogonType {
        unknown,
        interactive,
        remoteInteractive,
        network,
        batch,
        service

    }

	/**
	 * emailRole is required, so unlike the other two enums a null here is rejected by the
	 * generated constructor.
	 */
	public enum EmailRole {
        unknown,
        sender,
        recipient

    }
}
