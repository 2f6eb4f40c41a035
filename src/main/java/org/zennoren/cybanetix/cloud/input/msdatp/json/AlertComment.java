/*
 * Holds one comment on an alert: its text, its author and its creation time. Jackson builds it
 * through create from the three named properties, and Alert keeps a list of these in comments.
 */
package org.zennoren.cybanetix.cloud.input.msdatp.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.auto.value.AutoValue;

import org.joda.time.DateTime;

@JsonAutoDetect
@AutoValue
public abstract class AlertComment {

    @JsonProperty("comment")
    public abstract String comment();

    @JsonProperty("createdBy")
    public abstract String createdBy();
    
    @JsonProperty("createdTime")
    public abstract DateTime createdTime();
    
    @JsonCreator
    public static AlertComment create(@JsonProperty("comment") String comment,
            @JsonProperty("createdBy") String createdBy,
            @JsonProperty("createdTime") DateTime createdTime) {
        return new AutoValue_AlertComment(comment, createdBy, createdTime);
    }
}
