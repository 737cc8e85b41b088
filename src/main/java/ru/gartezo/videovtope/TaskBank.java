/*
 * Holds one task record: a video-view or channel-subscription task with its video id, price,
 * description, channel image URL and, when known, a date and two view counters. @Keep stops code
 * shrinking from removing or renaming the class and its members.
 */
package ru.gartezo.videovtope;

import androidx.annotation.Keep;

@Keep
public class TaskBank {
    private int id;
    private String youtube_id;
    private int task_type;
    private int price;
    private String img_url_chanel;
    private String desc;
    private String date;
    private int waitview;
    private int real_count;

    /**
     * No-argument constructor leaves every field null or 0.
     */
    public TaskBank() {
    }

    public TaskBank(int id, String youtube_id, int price, String desc,int task_type,String img_url_chanel) {
        this.id = id;
        this.youtube_id = youtube_id;
        this.price = price;
        this.desc = desc;
        this.task_type = task_type;
        this.img_url_chanel = img_url_chanel;
    }

    /**
     * Delegates to the six-argument constructor for the shared fields and then sets date, waitview
     * and real_count, which the shorter form leaves null and 0.
     */
    public TaskBank(int id, String youtube_id, int price, String desc, int task_type, String img_url_chanel,
                    String date, int waitview, int real_count) {
        this(id, youtube_id, price, desc, task_type, img_url_chanel);
        this.date = date;
        this.waitview = waitview;
        this.real_count = real_count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getyoutube_id() {
        return youtube_id;
    }

    public void setyoutube_id(String youtube_id) {
        this.youtube_id = youtube_id;
    }

    public int getprice() {
        return price;
    }

    /**
     * Price as text, for example 15 becomes "15".
     */
    public String getpriceStr() {
        return String.valueOf(price);
    }

    public void setprice(int price) {
        this.price = price;
    }

    public String getdesc() {
        return desc;
    }

    public void setdesc(String desc) {
        this.desc = desc;
    }

    public int getTask_type() {
        return task_type;
    }

    public void setTask_type(int task_type) {
        this.task_type = task_type;
    }

    public String getimg_url_chanel() {
        return img_url_chanel;
    }

    public void setimg_url_chanel(String img_url_chanel) {
        this.img_url_chanel = img_url_chanel;
    }

    /**
     * task_type 2 gives the Russian label for a channel subscription; any other value gives the
     * label for a video view.
     */
    public String getTask_type_str() {
        return task_type == 2 ? "Подписка на канал" : "Просмотр видео";
    }

    public String getdate() {
        return date;
    }

    public int getwaitview() {
        return waitview;
    }

    public int getreal_count() {
        return real_count;
    }
}
