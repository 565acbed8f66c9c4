/*
 * A plain data holder for wallpaper metadata, three levels deep: a top-level list of behavior
 * entries, each with its own list of resource entries. The classes hold fields and accessors only,
 * with no validation or parsing. Every getter returns the stored reference, so a caller that
 * changes a returned list changes the bean's contents too.
 */
package com.vivo.livewallpaper.behavior.bean;

import java.util.List;

public class WallpaperMetaDataBean {

    /**
     * Stays null until setData is called; toString then prints "data=null".
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "WallpaperMetaDataBean{" +
                "data=" + data +
                '}';
    }

    /**
     * One behavior entry: its type, a name, a setting action string, a minimum supported version
     * and its resource entries.
     */
    public static class DataBean {

        /**
         * An int defaults to 0 when never set; in BehaviorProtocol.setTarget only behavior type 1
         * is accepted.
         */
        private int behaviorType;
        private String name;
        private String settingAction;
        /**
         * Holds the resource entries for this behavior; null until setList is called.
         */
        private List<ListBean> list;
        private int supportVersion;

        public int getBehaviorType() {
            return behaviorType;
        }

        public void setBehaviorType(int behaviorType) {
            this.behaviorType = behaviorType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSettingAction() {
            return settingAction;
        }

        public void setSettingAction(String settingAction) {
            this.settingAction = settingAction;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public int getSupportVersion() {
            return supportVersion;
        }

        public void setSupportVersion(int supportVersion) {
            this.supportVersion = supportVersion;
        }

        @Override
        public String toString() {
            // String fields are wrapped in single quotes, so a null name prints as 'null'.
            return "DataBean{" +
                    "behaviorType=" + behaviorType +
                    ", name='" + name + '\'' +
                    ", settingAction='" + settingAction + '\'' +
                    ", list=" + list +
                    ", supportVersion=" + supportVersion +
                    '}';
        }

        /**
         * One resource entry: the inner id, resource id and name, edition, behavior version, and
         * whether it is a system resource.
         */
        public static class ListBean {

            private int behaviorVersion;
            private int edition;
            /**
             * Elsewhere, BehaviorState sets the state's innerId from the selected wallpaper id.
             */
            private int innerId;
            private int resId;
            private String resName;
            /**
             * A boolean defaults to false when never set.
             */
            private boolean systemRes;

            public int getBehaviorVersion() {
                return behaviorVersion;
            }

            public void setBehaviorVersion(int behaviorVersion) {
                this.behaviorVersion = behaviorVersion;
            }

            public int getEdition() {
                return edition;
            }

            public void setEdition(int edition) {
                this.edition = edition;
            }

            public int getInnerId() {
                return innerId;
            }

            public void setInnerId(int innerId) {
                this.innerId = innerId;
            }

            public int getResId() {
                return resId;
            }

            public void setResId(int resId) {
                this.resId = resId;
            }

            public String getResName() {
                return resName;
            }

            public void setResName(String resName) {
                this.resName = resName;
            }

            public boolean isSystemRes() {
                return systemRes;
            }

            public void setSystemRes(boolean systemRes) {
                this.systemRes = systemRes;
            }

            @Override
            public String toString() {
                // Fields print in a different order from their declarations, starting with innerId
                // and systemRes, and resName is printed without quotes.
                return "ListBean{" +
                        "innerId=" + innerId +
                        ", systemRes=" + systemRes +
                        ", resId=" + resId +
                        ", resName=" + resName +
                        ", edition=" + edition +
                        ", behaviorVersion=" + behaviorVersion +
                        '}';
            }
        }
    }
}
