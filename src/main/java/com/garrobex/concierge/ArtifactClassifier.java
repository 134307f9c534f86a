package com.garrobex.concierge;

/**
 * The classifier part of an {@link Artifact}'s coordinates, such as a build variant.
 */
public final class ArtifactClassifier {
    private final String name;

    private ArtifactClassifier(String name) {
        this.name = name;
    }

    /**
     * Parses a classifier.
     *
     * @param classifier the classifier text
     * @return the classifier, or null when the text is empty (no classifier)
     */
    public static ArtifactClassifier fromString(String classifier) {
        if (classifier == null || classifier.isEmpty()) {
            return null;
        }
        return new ArtifactClassifier(classifier);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ArtifactClassifier && name.equals(((ArtifactClassifier) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
