/*
 * Holds string constants that label tests with technical team, feature team, owner and priority
 * values, grouped into one nested class per feature area. Each nested class serves only as a
 * namespace for public static final String fields, and none of them has methods or instance state.
 * Some groups share values through inheritance, as DataServerClient and DataServerModel do from
 * ContentVersioning, while nested groups such as those inside Online and Extensibility declare
 * only their own fields. Priority levels are stored as strings, not numbers, so they compare as
 * text.
 */
package com.elverel.vizportal.test.helpers;

public class TcmAttributesHelper {

    /**
     * Feature ownership / priority/ test suite names etc.  Please be sure to consult with test team
     * (or add!) them if you need a change here.
     */

    public abstract static class ContentVersioning {
        /**
         * Inherited by DataServerClient and DataServerModel, which add only their own OWNER.
         */
        public static final String TECHNICAL_TEAM_NAME = "Server";
        public static final String FEATURE_TEAM_NAME = "Server Content Management";
        public static final String PRIORITY_BVT = "0";
        public static final String PRIORITY_OTHER = "1";
    }

    /**
     * Static fields are inherited, so DataServerClient.TECHNICAL_TEAM_NAME resolves to the value
     * declared in ContentVersioning.
     */
    public static class DataServerClient extends ContentVersioning {

        public static final String OWNER = "ContentModelClient";
    }

    /**
     * Differs from DataServerClient only in its OWNER value.
     */
    public static class DataServerModel extends ContentVersioning {

        public static final String OWNER = "contentModelTeam";
    }

    /**
     * Extends no group and declares all four of its values itself.
     */
    public static class MobileClient {

        public static final String TECHNICAL_TEAM_NAME = "Mobile";
        public static final String FEATURE_TEAM_NAME = "Tableau Mobile";
        public static final String PRIORITY_E2E = "1";
        public static final String OWNER = "mobileteam";
    }

    /**
     * Declaring a group abstract, as several groups here are, only prevents instantiation; its
     * constants are still reachable through the class name.
     */
    public abstract static class Recommendations {
        public static final String TECHNICAL_TEAM_NAME = "Server";
        public static final String FEATURE_TEAM_NAME = "Recommendations";
        public static final String PRIORITY_E2E = "1";
        public static final String OWNER = "recommendationsteam";
    }

    /**
     * Nested classes do not inherit from their enclosing class, so SignIn, Schedules and DataSync
     * declare only a feature name and owner, while the team name and priorities live on Online
     * itself.
     */
    public static class Online {
        public static final String TECHNICAL_TEAM_NAME = "Online Features";
        public static final String PRIORITY_BVT = "0";
        public static final String PRIORITY_OTHER = "1";

        public static class SignIn {
            public static final String FEATURE_TEAM_NAME = "Sign In";
            public static final String OWNER = "jdoe";
        }

        public static class Schedules {
            public static final String FEATURE_TEAM_NAME = "Schedules";
            public static final String OWNER = "asmith";
        }

        public static class DataSync {
            public static final String FEATURE_TEAM_NAME = "Data Sync";
            public static final String OWNER = "bjones / ckim";
        }
    }

    /**
     * Tabcmd reuses this technical team name as its feature name, and DashboardExtensions declares
     * no OWNER.
     */
    public static class Extensibility {
        public static final String TECHNICAL_TEAM_NAME = "Extensibility Team";
        public static final String PRIORITY_ONE = "1";

        public static class Tabcmd {
            public static final String FEATURE_TEAM_NAME = "Extensibility Team";
            public static final String OWNER = "extteam";
        }

        public static class DashboardExtensions {
            public static final String FEATURE_TEAM_NAME = "Dashboard Extensions";
        }
    }

    /**
     * Collaboration, DataDrivenAlerts and SLAP use the same pair of priority values: "2" for
     * PRIORITY_API and "1" for PRIORITY_UI.
     */
    public static class Collaboration {
        public static final String FEATURE_TEAM_NAME = "Server Collaboration";
        public static final String OWNER = "collaboration";
        public static final String PRIORITY_API = "2";
        public static final String PRIORITY_UI = "1";
    }

    public static class DataDrivenAlerts {
        public static final String FEATURE_TEAM_NAME = "Data Driven Alerts";
        public static final String OWNER = "deltaforceops";
        public static final String PRIORITY_API = "2";
        public static final String PRIORITY_UI = "1";
    }

    public static class SLAP {
        public static final String FEATURE_TEAM_NAME = "SLAP";
        public static final String OWNER = "slap";
        public static final String PRIORITY_API = "2";
        public static final String PRIORITY_UI = "1";
    }

    /**
     * Shares its feature name and owner value with ExtractManagement but has its own technical
     * team name.
     */
    public static class EncryptionAtRest {
        public static final String TECHNICAL_TEAM_NAME = "Encryption At Rest";
        public static final String FEATURE_TEAM_NAME = "Extract Management";
        public static final String PRIORITY_ONE = "1";
        public static final String PRIORITY_TWO = "2";
        public static final String OWNER = "dlee";
    }

    public static class ExtractManagement {
        public static final String TECHNICAL_TEAM_NAME = "ExtractManagement";
        public static final String FEATURE_TEAM_NAME = "Extract Management";
        public static final String PRIORITY_ONE = "1";
        public static final String PRIORITY_TWO = "2";
        public static final String OWNER = "dlee";
    }

    /**
     * SeamlessExperience and Exporting declare only team names, with no owner or priority.
     */
    public abstract static class SeamlessExperience {
       public static final String TECHNICAL_TEAM_NAME = "seamlessengineering";
       public static final String FEATURE_TEAM_NAME = "Seamless Experience";
    }

    public abstract static class DataAcceleration {
        public static final String TECHNICAL_TEAM_NAME = "Dashboard_Acceleration";
        public static final String FEATURE_TEAM_NAME = "Data Acceleration";
        public static final String OWNER = "emartin";
    }

    public abstract static class DataCatalogPlatform {
        public static final String TECHNICAL_TEAM_NAME = "Data Catalog Platform";
        public static final String FEATURE_TEAM_NAME = "Data Catalog Platform";
        public static final String OWNER = "fwong";
        public static final String PRIORITY_ONE = "1";
        public static final String PRIORITY_TWO = "2";
    }

    /**
     * Its owner value joins two entries with a slash, as DataSync's does.
     */
    public static class HyperHoSSOnline {
        public static final String TECHNICAL_TEAM_NAME = "Hyper";
        public static final String FEATURE_TEAM_NAME = "Q";
        public static final String PRIORITY_ONE = "1";
        public static final String OWNER = "gpark / Q";
    }

    public abstract static class VizportalOps {
        public static final String TECHNICAL_TEAM_NAME = "Vizportal Ops";
        public static final String FEATURE_TEAM_NAME = "Vizportal Ops";
        public static final String OWNER = "vizportalops";
    }

    public abstract static class DataModels {
        public static final String TECHNICAL_TEAM_NAME = "Data Models";
        public static final String FEATURE_TEAM_NAME = "Data Models";
        public static final String OWNER = "objectmodeldatamodeltest";
        public static final String PRIORITY_ONE = "1";
        public static final String PRIORITY_TWO = "2";
    }

    public abstract static class Exporting {
       public static final String TECHNICAL_TEAM_NAME = "exporting";
       public static final String FEATURE_TEAM_NAME = "Exporting";
    }
}
