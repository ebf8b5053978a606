/*
 * Jackson mix-in for the ServiceResource accessors: getters carry JsonIgnore and setters carry
 * JsonProperty. Once registered for a type, these fields are read from incoming JSON but left out
 * of written JSON.
 */
package de.norrotor.lda.domain.controlservice;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public interface ServiceResourceMixIn {

    @JsonIgnore
    public String getCreatedAt();

    @JsonIgnore
    public String getCreatedBy();

    @JsonIgnore
    public String getLastModifiedAt();

    @JsonIgnore
    public String getLastModifiedBy();

    @JsonIgnore
    public String getLink();

    @JsonIgnore
    public long getOid();

    @JsonProperty
    public void setCreatedAt(String createdAt);

    @JsonProperty
    public void setCreatedBy(String createdBy);

    @JsonProperty
    public void setLastModifiedAt(String lastModifiedAt);

    @JsonProperty
    public void setLastModifiedBy(String lastModifiedBy);

    @JsonProperty
    public void setLink(String link);

    /**
     * Mix-in methods must match the target's signatures exactly, here long for oid, or Jackson
     * does not apply the annotation.
     */
    @JsonProperty
    public void setOid(long oid);

}
