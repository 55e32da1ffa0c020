package com.pridatra.npc.mushroom.bean;

import java.util.List;

/**
 * A named group of emoji entries. The list is stored as given, not copied, so changes the caller
 * makes show through.
 */
public class EaseEmojiconGroupEntity
{
    
    private String name;
    private List<String> emojiconList;


    /**
     * constructor
     */
    public EaseEmojiconGroupEntity() {
    }
    
    /**
     * 
     * @param title name
     * @param emojiconList emojicon list
     */
    public EaseEmojiconGroupEntity(String title, List<String> emojiconList) {
        // Either argument may be null, since nothing is checked.
        this.name = title;
        this.emojiconList = emojiconList;
    }
    

    /**
     * get emojicon list
     * 
     * @return
     */
    public List<String> getEmojiconList() {
        return emojiconList;
    }

    /**
     * set emojicon list
     * 
     * @param emojiconList
     */
    public void setEmojiconList(List<String> emojiconList) {
        this.emojiconList = emojiconList;
    }


    /**
     * get group name
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * set group name
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }
}
