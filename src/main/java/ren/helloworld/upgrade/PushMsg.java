/*
 * Mirrors a push message payload as getter and setter beans: a data object with id, describe and
 * three button objects named view, copy and know. The button classes form an inheritance chain, so
 * all three share check and text, and view and copy also carry content.
 */
package ren.helloworld.upgrade;

/**
 * 推送消息
 */
public class PushMsg {
    /**
     * Stays null until setData is called; every nested value is reached through it.
     */
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private int id;
        private String describe;
        private ViewEntity view;
        private CopyEntity copy;
        private KnowEntity know;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public ViewEntity getView() {
            return view;
        }

        public void setView(ViewEntity view) {
            this.view = view;
        }

        public CopyEntity getCopy() {
            return copy;
        }

        public void setCopy(CopyEntity copy) {
            this.copy = copy;
        }

        public KnowEntity getKnow() {
            return know;
        }

        public void setKnow(KnowEntity know) {
            this.know = know;
        }

        public static class KnowEntity {
            private int check;
            private String text;

            public int getCheck() {
                return check;
            }

            public void setCheck(int check) {
                this.check = check;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }
        }

        /**
         * Subclassing KnowEntity gives a view button check and text, so content is its only own
         * field.
         */
        public static class ViewEntity extends KnowEntity {
            private String content;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /**
         * Declares nothing, so a copy button has exactly the fields of ViewEntity: check, text and
         * content.
         */
        public static class CopyEntity extends ViewEntity {
        }
    }
}
