// Stand-in for RxImagePicker's picked image (not the real library).
package com.rx.img.bean;

public class Image {
    public String path;
    public String name;

    public Image(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
