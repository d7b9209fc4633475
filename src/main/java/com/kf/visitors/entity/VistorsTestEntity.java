package com.kf.visitors.entity;

/**
 * Only the element type of fragmentMain_vistors.listdatas, which is never filled.
 */
public class VistorsTestEntity {
}
