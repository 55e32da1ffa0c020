package com.pridatra.npc.mushroom.view;

public interface OnClickItemEmojeResImageLinstener {

    /**
     * @param emojesource 表情原字符
     * @param isdelView   true 点击删除按钮
     */
    public void onClickitemEmojeResimageLinstener(String emojesource, boolean isdelView);

}
