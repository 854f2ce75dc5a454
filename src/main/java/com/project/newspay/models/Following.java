/*
 * Plain pair of a channel string and an id string, both public.
 */
package com.project.newspay.models;

public class Following {
    public String channel;
    public String id;

    public Following(String channel, String id){
        this.channel = channel;this.id = id;
    }
}
