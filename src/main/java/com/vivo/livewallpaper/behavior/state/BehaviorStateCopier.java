/*
 * Makes a snapshot of a behavior state: copyFrom copies the source through the inherited
 * copyConstruct, then drops the aod, deformer, theme and skyLight parts when the source is flagged
 * onlyCommon.
 */
package com.vivo.livewallpaper.behavior.state;

import com.vivo.livewallpaper.behavior.protocol.BehaviorStateBean;

/**
 * 状态拷贝
 */
public final class BehaviorStateCopier extends BehaviorStateBean {

    /**
     * 对数据进行拷贝
     */
    public final void copyFrom(BehaviorStateBean data) {
        this.copyConstruct(data);
        // 仅保留公共数据时清空其余数据
        if (data.onlyCommon == true) {
            this.aod = null;
            this.deformer = null;
            this.theme = null;
            this.skyLight = null;
        }
    }

}
