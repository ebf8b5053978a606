/*
 * Mirrors a Beam field for field, but keeps port and cancel as nullable wrappers. One constructor
 * copies from a Beam, and toBeam builds a new Beam back. toBeam fills in or skips missing values,
 * so a partly filled TempBeam, such as one from the no-argument constructor, still yields a Beam.
 */
package de.norrotor.lda.domain.controlservice.temp;

import de.norrotor.lda.domain.Beam;

public class TempBeam {

    private Beam.Action action;

    private String beamerHost;

    private String beamerIp;

    private String beamerMcastIp;

    private Integer beamerPort;

    private Boolean cancel;

    public TempBeam() {
    }

    /**
     * Copies every field from the given Beam, boxing the port and the cancel flag.
     */
    public TempBeam(Beam beam) {
        this.action = beam.getAction();
        this.beamerHost = beam.getBeamerHost();
        this.beamerIp = beam.getBeamerIp();
        this.beamerMcastIp = beam.getBeamerMcastIp();
        this.beamerPort = beam.getBeamerPort();
        this.cancel = beam.isCancel();
    }

    public Beam toBeam() {

        final Beam beam = new Beam();

        beam.setAction(this.action);
        beam.setBeamerHost(this.beamerHost);
        beam.setBeamerIp(this.beamerIp);
        beam.setBeamerMcastIp(this.beamerMcastIp);

        // A null port is not passed on, so the Beam keeps whatever port it starts with. Calling
        // the setter anyway would unbox null and throw NullPointerException.
        if (this.beamerPort != null) {
            beam.setBeamerPort(this.beamerPort);
        }

        // A missing cancel flag is sent as false, never left unset.
        if (this.cancel == null) {
            beam.setCancel(false);
        } else {
            beam.setCancel(this.cancel);
        }

        return beam;
    }

    public Beam.Action getAction() {
        return action;
    }

    public String getBeamerHost() {
        return beamerHost;
    }

    public String getBeamerIp() {
        return beamerIp;
    }

    public String getBeamerMcastIp() {
        return beamerMcastIp;
    }

    public int getBeamerPort() {
        return beamerPort;
    }

    public boolean getCancel() {
        return cancel;
    }
}
