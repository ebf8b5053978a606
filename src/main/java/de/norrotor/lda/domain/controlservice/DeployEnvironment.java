/*
 * Carries the CA chain of a deployment as one RawFile, which holds file text, a checksum string
 * and a description.
 */
package de.norrotor.lda.domain.controlservice;

public class DeployEnvironment {

    /**
     * Stays null until setCaChain is called.
     */
    private RawFile caChain;

    /**
     * Static nested, so a RawFile can be built without a DeployEnvironment. Nothing here computes
     * the checksum or compares it with content, so whoever sets them keeps the two consistent.
     */
    public static class RawFile {

        private String content;

        private String checksum;

        private String description;

        public void setContent(String content) {
            this.content = content;
        }

        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getContent() {
            return content;
        }

        public String getChecksum() {
            return checksum;
        }

        public String getDescription() {
            return description;
        }
    }

    public void setCaChain(RawFile caChain) {
        this.caChain = caChain;
    }

    public RawFile getCaChain() {
        return caChain;
    }
}
