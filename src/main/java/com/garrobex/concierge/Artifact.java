package com.garrobex.concierge;

import com.garrobex.concierge.ArtifactClassifier;

/**
 * Class which logically represents the 'coordinates' of a product artifact.
 *
 * Artifact coordinates look like this:
 *      <group>:<artifact>:<classifier>
 */
public class Artifact {
    private ArtifactClassifier classifier = null;
    private String coordinates;
    private String group;
    private String mName;

    private Artifact() {
    }

    /**
     * Copy constructor. Creates a copy of the other Artifact object.
     * @param other the artifact to copy
     */
    Artifact(Artifact other) {
        this.coordinates = other.coordinates;
        this.group = other.group;
        this.mName = other.mName;
        this.classifier = other.classifier;
    }

    /**
     * Factory method which parses a string containing artifact coordinates and returns a fully-formed Artifact object, if possible.
     * @param artifactStr the coordinate string
     * @return the parsed artifact
     */
    public static Artifact parse(String artifactStr) {
        if (artifactStr == null) {
            throw new IllegalArgumentException("Argument 'artifactStr' cannot be null");
        }
        Artifact artifact = new Artifact();
        artifact.coordinates = artifactStr.trim(); // Remove leading and trailing whitespace.
        String[] artifactParts = artifact.coordinates.split(":");
        if (artifactParts.length < 2 || artifactParts.length > 3) {
            throw new IllegalArgumentException("Invalid artifact coordinate string");
        }
        artifact.group = artifactParts[0];
        artifact.mName = artifactParts[1];
        if (artifactParts.length == 3) {
            // The string should be of the form <group>:<artifact>:<classifier> if we get here.
            artifactParts[2] = artifactParts[2].trim();
            artifactParts[2] = artifactParts[2].replaceFirst("unspecified", "");
            artifact.classifier = ArtifactClassifier.fromString(artifactParts[2]);
        }
        return artifact;
    }

    /**
     * This is the group name for the product
     */
    public String getGroup() {
        return group;
    }

    /**
     * This is the artifact name for the product, such as 'authenticator'
     */
    public String getName() {
        return mName;
    }

    /**
     * This is the classifier for the product, or null.
     */
    public ArtifactClassifier getClassifier() {
        return classifier;
    }

    /**
     * Return the product artifact coordinates.
     */
    @Override
    public String toString() {
        return coordinates;
    }

    /**
     * Return the hash code for the product artifact
     */
    @Override
    public int hashCode() {
        int result = group.hashCode();
        result = 31 * result + mName.hashCode();
        result = 31 * result + (classifier == null ? 0 : classifier.hashCode());
        return result;
    }

    /**
     * This returns true if this object and the other object represent the same artifact, that is, if group,
     * name and classifier are equal.
     * @param other The object to compare to.
     * @return true if o is an Artifact object and matches, false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Artifact)) {
            return false;
        }
        Artifact a = (Artifact) other;
        if ((classifier == null)) {
            return (group.equals(a.group) && mName.equals(a.mName) && (a.classifier == null));
        }
        return (group.equals(a.group) && mName.equals(a.mName) && classifier.equals(a.classifier));
    }
}
