/*
 * Models one registry change from an alert as an immutable value. It holds the key location, the
 * operation, the value before and after, and the process involved. Jackson reads it through
 * create, which takes each field by its JSON name and passes all ten, in order, to
 * AutoValue_RegistryKeyState.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

/** Registry key change in an alert (Graph registryKeyState). */
@JsonAutoDetect
@AutoValue
public abstract class RegistryKeyState {
    @JsonProperty("hive") @Nullable public abstract String hive();
    @JsonProperty("key") @Nullable public abstract String key();
    @JsonProperty("oldKey") @Nullable public abstract String oldKey();
    @JsonProperty("oldValueData") @Nullable public abstract String oldValueData();
    @JsonProperty("oldValueName") @Nullable public abstract String oldValueName();
    @JsonProperty("operation") @Nullable public abstract String operation();
    /**
     * processId is the only numeric field. As an Integer rather than an int, a missing id stays
     * null instead of becoming 0, and a JSON number beyond the int range makes Jackson fail the
     * read.
     */
    @JsonProperty("processId") @Nullable public abstract Integer processId();
    @JsonProperty("valueData") @Nullable public abstract String valueData();
    @JsonProperty("valueName") @Nullable public abstract String valueName();
    @JsonProperty("valueType") @Nullable public abstract String valueType();

    @JsonCreator
    public static RegistryKeyState create(
            @JsonProperty("hive") @Nullable String hive,
            @JsonProperty("key") @Nullable String key,
            @JsonProperty("oldKey") @Nullable String oldKey,
            @JsonProperty("oldValueData") @Nullable String oldValueData,
            @JsonProperty("oldValueName") @Nullable String oldValueName,
            @JsonProperty("operation") @Nullable String operation,
            @JsonProperty("processId") @Nullable Integer processId,
            @JsonProperty("valueData") @Nullable String valueData,
            @JsonProperty("valueName") @Nullable String valueName,
            @JsonProperty("valueType") @Nullable String valueType) {
        // The String arguments bind only by position, so a reordering would compile without error.
        return new AutoValue_RegistryKeyState(hive, key, oldKey, oldValueData, oldValueName,
                operation, processId, valueData, valueName, valueType);
    }
}
