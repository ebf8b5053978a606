/*
 * Mirrors a PowerState but keeps the timeout as a Duration, which Jackson writes and reads with
 * the JSR-310 duration serializer and deserializer. The PowerState constructor turns a seconds
 * count into a Duration. toPowerState turns it back into seconds and replaces a null force with
 * false and a null timeout with 0. A PowerState with timeout 90 goes there and back as 90.
 */
package de.norrotor.lda.domain.controlservice.temp;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.DurationDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.DurationSerializer;

import de.norrotor.lda.domain.PowerState;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TempPowerState {

    private static final Logger log = LoggerFactory.getLogger(TempPowerState.class);

    private Boolean force;

    /**
     * The field and the setter both name the deserializer, so Jackson uses it whichever accessor
     * it binds.
     */
    @JsonSerialize(using = DurationSerializer.class)
    @JsonDeserialize(using = DurationDeserializer.class)
    private Duration timeout;

    private PowerState.Type type;

    public TempPowerState() {
    }

    public TempPowerState(PowerState powerState) {
        this.force = powerState.isForce();
        // The PowerState timeout is read as whole seconds: 90 becomes PT1M30S.
        this.timeout = Duration.ofSeconds(powerState.getTimeout());
        this.type = powerState.getType();
    }

    public PowerState toPowerState() {

        final PowerState powerState = new PowerState();

        if (this.force == null) {
            powerState.setForce(false);
        } else {
            powerState.setForce(this.force);
        }

        // A missing timeout is sent as 0 seconds.
        if (this.timeout == null) {
            powerState.setTimeout(0L);
        } else {
            // toSeconds drops any fraction, so a Duration of 1.5 seconds gives 1.
            powerState.setTimeout(this.timeout.toSeconds());
        }

        powerState.setType(this.type);

        return powerState;
    }

    public Boolean getForce() {
        return force;
    }

    public Duration getTimeout() {
        return timeout;
    }

    public PowerState.Type getType() {
        return type;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    @JsonDeserialize(using = DurationDeserializer.class)
    public void setTimeout(Duration timeout) {
        this.timeout = timeout;
    }

    public void setType(PowerState.Type type) {
        this.type = type;
    }
}
