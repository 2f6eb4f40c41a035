/*
 * Reads one page of an alerts listing: the alerts under value, plus the @odata.context and
 * @odata.nextLink strings. Jackson builds it by calling create with those three properties.
 */
package org.zennoren.cybanetix.cloud.input.msgraphs.json.alerts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import java.util.List;

import javax.annotation.Nullable;

/** One page of alerts from the Graph security/alerts endpoint. */
@JsonAutoDetect
@AutoValue
public abstract class GraphsAlertsResponse {
    @JsonProperty("@odata.context") @Nullable public abstract String context();
    @JsonProperty("value") public abstract List<Alert> value();
    @JsonProperty("@odata.nextLink") @Nullable public abstract String nextLink();

    @JsonCreator
    public static GraphsAlertsResponse create(
            @JsonProperty("@odata.context") @Nullable String context,
            @JsonProperty("value") List<Alert> value,
            @JsonProperty("@odata.nextLink") @Nullable String nextLink) {
        return new AutoValue_GraphsAlertsResponse(context, value, nextLink);
    }
}
