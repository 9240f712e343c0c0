/*
 * Collects upload results as strings in two synchronized lists, so several threads can add to
 * them. allSuccess is true whenever fail is empty, including when nothing was uploaded.
 */
package com.briroza.nuskin.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>多个图片的实体</p>
 */
public class MultiImage {
    
    //上传成功的图片
    public List<String> success;

    //上传失败的图片
    public List<String> fail;


    public MultiImage() {
        fail = Collections.synchronizedList(new ArrayList<String>());
        success = Collections.synchronizedList(new ArrayList<String>());
    }

    public boolean allSuccess() {
        return fail.size() == 0;
    }

}
