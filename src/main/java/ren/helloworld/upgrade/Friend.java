/*
 * Holds one new-friend entry whose name, description and image are fixed at construction, while
 * only status can change afterwards through setStatus.
 */
package ren.helloworld.upgrade;

/**
 * 新的朋友
 */
public class Friend {
    private String name;
    private String desp;
    private String img;
    // 0: 接受 1：接受成功
    private int status;

    public Friend(String name, String desp, String img, int status) {
        this.name = name;
        this.desp = desp;
        this.img = img;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getDesp() {
        return desp;
    }

    public String getImg() {
        return img;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
