/*
 * Models the server's application status: identity, edition, license and the version string, which
 * is parsed on first use into a ServerVersion and cached for all compatibility checks.
 * ServerVersion folds major, minor and revision into one number, so every comparison reduces to
 * comparing longs. License turns a minute count into whole days or hours for display. The
 * isServerCompatible overloads combine an inclusive lower bound, an optional exclusive upper bound
 * and an optional PRO edition requirement.
 */
package com.jalmerio.serviio.configuration.model;

import android.content.Context;

import com.jalmerio.R;

public class ApplicationResource extends Resource {

    public static class License {

        public enum LicenseType {
            NORMAL, UNLIMITED, BETA, EVALUATION
        }

        /**
         * Minutes per day; keeping these as doubles makes the division fractional until floor
         * truncates it.
         */
        private static final double MINS_TO_DAYS = 1440; //24*60
        private static final double MINS_TO_HOURS = 60;
        public String id;
        public LicenseType type;
        public Long expiresInMinutes;
        public String email;
        public String name;

        /**
         * Whole days left, rounded down, or -1 when no expiry is known; e.g. 3000 minutes gives 2.
         */
        public int getDaysLeft() {
            if (expiresInMinutes == null) {
                return -1;
            }

            return (int) Math.floor(expiresInMinutes / MINS_TO_DAYS);
        }

        /**
         * Total whole hours left, not the hours past the last full day; e.g. 1500 minutes gives
         * 25.
         */
        public int getHoursLeft() {
            if (expiresInMinutes == null) {
                return -1;
            }

            return (int) Math.floor(expiresInMinutes / MINS_TO_HOURS);
        }

        /**
         * Shows hours when less than one full day remains, otherwise days; e.g. 300 minutes gives
         * 0 days and so 5 hours. The count is passed both to pick the plural form and as the
         * format argument.
         */
        public String getFormattedTimeRemaining(Context context) {

            int daysLeft = getDaysLeft();
            if (daysLeft == 0) {
                int hoursLeft = getHoursLeft();
                return context.getResources().getQuantityString(R.plurals.hours_remaining, hoursLeft, hoursLeft);
            } else {
                return context.getResources().getQuantityString(R.plurals.days_remaining, daysLeft, daysLeft);
            }
        }

        /**
         * BETA and EVALUATION count as trial; NORMAL, UNLIMITED and a null type do not.
         */
        public boolean isTrialLicense() {
            return type == LicenseType.BETA || type == LicenseType.EVALUATION;
        }
    }

    public static class ServerVersion {

        private static final String SNAPSHOT = "-SNAPSHOT";
        public final boolean beta;
        public final long versionCode;
        public final String versionString;
        public final int major;
        public final int minor;
        public final int revision;
        public final int hotfix;

        /**
         * Drops every character that is neither a digit nor a dot, then splits on dots; missing
         * parts default to 0. E.g. 1.10.2-SNAPSHOT gives beta true, major 1, minor 10, revision 2
         * and versionCode 1010002. The hotfix part is parsed but left out of versionCode, so
         * versions that differ only in hotfix compare as equal, and ordering holds only while
         * minor and revision stay below 1000.
         */
        public ServerVersion(String serverVersion) {
            versionString = serverVersion;
            beta = serverVersion.contains(SNAPSHOT);

            final String[] numbers = serverVersion.replaceAll("[^\\d.]", "").split("\\.");
            major = Integer.parseInt(numbers[0]);
            minor = (numbers.length > 1) ? Integer.parseInt(numbers[1]) : 0;
            revision = (numbers.length > 2) ? Integer.parseInt(numbers[2]) : 0;
            hotfix = (numbers.length > 3) ? Integer.parseInt(numbers[3]) : 0;
            versionCode = (major * 1_000_000) + (minor * 1_000) + revision;
        }

        public boolean isBeta() {
            return beta;
        }

        public boolean isEqual(ServerVersion otherVersion) {
            return versionCode == otherVersion.versionCode;
        }

        /**
         * Determines if this instance of {@link ServerVersion} is newer than {@code otherVersion}
         *
         * @return true if this instance is newer than {@code otherVersion} otherwise false
         */
        public boolean isNewerThan(ServerVersion otherVersion) {
            return versionCode > otherVersion.versionCode;
        }

        /**
         * Determines if this instance of {@link ServerVersion} is newer than or equal to {@code otherVersion}
         *
         * @return true if this instance is newer than or equal to {@code otherVersion} otherwise false
         */
        public boolean isNewerThanOrEqualTo(ServerVersion otherVersion) {
            return versionCode >= otherVersion.versionCode;
        }

        /**
         * Determines if this instance of {@link ServerVersion} is older than {@code otherVersion}
         *
         * @return true if this instance is older than {@code otherVersion} otherwise false
         */
        public boolean isOlderThan(ServerVersion otherVersion) {
            return otherVersion.versionCode > versionCode;
        }
    }

    public enum Edition {
        FREE, PRO
    }

    public String serviioId;
    public String databaseUpdateId;
    public Edition edition = Edition.FREE;
    public License license;
    public String updateVersionAvailable;
    private String version;
    public boolean cdsAnonymousEnabled = false;

    private ServerVersion mServerVersion;

    public ApplicationResource() {
    }

    /**
     * Parses version on the first call and reuses the result afterwards; version must be set by
     * then, since parsing a null string throws.
     */
    public ServerVersion getServerVersion() {
        if (mServerVersion == null) {
            mServerVersion = new ServerVersion(version);
        }
        return mServerVersion;
    }

    public String getVersion() {
        return version;
    }

    public Boolean isBetaVersion() {
        return getServerVersion().isBeta();
    }

    /**
     * The lower bound is inclusive and the upper bound exclusive: a server at 1.5 passes with min
     * 1.0 and max 1.6 but fails with max 1.5. Both bounds are reparsed on each call.
     */
    public boolean isServerCompatible(String min, String max) {
        return getServerVersion().isNewerThanOrEqualTo(new ServerVersion(min)) &&
                getServerVersion().isOlderThan(new ServerVersion(max));
    }

    /**
     * Strictly newer: an equal versionCode returns false.
     */
    public boolean isServerNewerThanVersion(String min) {
        return getServerVersion().isNewerThan(new ServerVersion(min));
    }

    /**
     * The edition check runs first, so a FREE server fails whatever its version.
     */
    public boolean isServerCompatible(String min, String max, boolean requiresProEdition) {
        if (requiresProEdition && edition != Edition.PRO) {
            return false;
        }

        return getServerVersion().isNewerThanOrEqualTo(new ServerVersion(min)) &&
                getServerVersion().isOlderThan(new ServerVersion(max));
    }

    /**
     * Only an inclusive lower bound, with no upper limit.
     */
    public boolean isServerCompatible(String min) {
        return getServerVersion().isNewerThanOrEqualTo(new ServerVersion(min));
    }

    public boolean isServerCompatible(String min, boolean requiresProEdition) {
        if (requiresProEdition && edition != Edition.PRO) {
            return false;
        }

        return getServerVersion().isNewerThanOrEqualTo(new ServerVersion(min));
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.APPLICATION;
    }
}
