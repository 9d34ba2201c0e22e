package com.zenvilio.mobilesentry.demo;

/**
 * 节点类型
 */
public class NodeType {

    /**
     * 第一层级
     */
    public final static int FIRST_LEVEL = 0x01;

    /**
     * 第二层级
     */
    public final static int SECOND_LEVEL = 0x02;

    /**
     * 第三层级
     */
    public final static int THIRD_LEVEL = 0x03;

    /**
     * 第四层级
     */
    public final static int FOURTH_LEVEL = 0x04;

    /**
     * 第五层级
     */
    public final static int FIFTH_LEVEL = 0x05;

    /**
     * 第六层级
     */
    public final static int SIXTH_LEVEL = 0x06;

    /**
     * 第七层级
     */
    public final static int SEVENTH_LEVEL = 0x07;
    /**
     * 第八层级
     */
    public final static int EIGHTH_LEVEL = 0x08;
    /**
     * 第九层级
     */
    public final static int NINTH_LEVEL = 0x09;

    /**
     * 第十层级
     */
    public final static int TENTH_LEVEL = 0x0A;

    /**
     * 人物节点
     */
    public final static int IS_PERSON_NODE = 0x02;
}
