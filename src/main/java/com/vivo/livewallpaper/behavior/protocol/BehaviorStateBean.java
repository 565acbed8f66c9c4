/*
 * Mutable state of the selected behavior wallpaper, split into nested sections (common data, AOD,
 * deformer, lock screen, theme and an optional sky light) with public fields and built-in
 * defaults. copyConstruct lets a subclass take over another bean's sections by reference.
 */
package com.vivo.livewallpaper.behavior.protocol;

import java.util.ArrayList;
import java.util.List;

public class BehaviorStateBean {

    public String resPkgName;// 当前选中的Wallpaper的资源包名
    public boolean onlyCommon = true; // 如果为true则只有common部分有效。
    public Common common = new Common();
    public Aod aod = new Aod();
    public Deformer deformer = new Deformer();
    public LockScreen lockScreen = new LockScreen();
    public Theme theme = new Theme();

    /**
     * Unlike the other sections this starts null, so readers must check it before use.
     */
    public SkyLight skyLight = null;

    public static class Common {
        public String wallpaperName; // Wallpaper名字
        public String pkgName;
        public String authorities;
        public int behaviorType;
        public String innerName;

        public int innerId = -1;
        public boolean dailyChanged = false;
        public boolean supportGetProgress = false;
        /**
         * The default display names match these numbers in thousands with one decimal: 4000 as
         * "4.0", 3405 as "3.4".
         */
        public int target = 4000; // 当前wallpaper的运动目标
        public int targetProgress = 3405; // 当前wallpaper的运动进度
        public String targetName = "4.0";
        public String targetProgressName = "3.4";
        public String targetUnit = "step";
        public String targetUnitName = "步";
        public String modeType = "pstep";
        public int modeId = 2;
    }

    public static class LockScreen {
        public boolean support = false;
    }

    public static class SkyLight {

        public boolean accompany = false;  // 同行   true/false
        public Images images = new Images();
        public List<TableOption> tableOptions = new ArrayList<>();
    }

    /**
     * id is not set by the constructor and stays 0 unless assigned afterwards.
     */
    public static class TableOption {
        public TableOption(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public int id = 0;
        public String name = "装扮";
        public int value = 100;
    }

    public static class Theme {
    }

    // 运动目标设置项
    public static class TargetOption {
        /**
         * Field initializers run before the constructor body, so the "4000"/4000 defaults are
         * always replaced by the arguments.
         */
        public TargetOption(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String name = "4000";
        public int value = 4000;
    }

    public static class Aod {

        public boolean support = false;   // aod 是否可见设置项  true/false
        public boolean enable = false; // aod 是否开启
        public int styleId = -1;
        public Images images = new Images(); // 当前展示的效果帧动画(点亮模式)
        public Images style = new Images(); // 当前选择的AOD样式
        public String title = ""; // 标题
        public String description = "";
        public int type = 1;  // 显示模式
    }

    public static class Deformer {
        public boolean supportTargetOption = true;  // 是否可以支持单个wallpaper targetoption 切换
        /**
         * Left null by default, unlike the Images fields, so it must be assigned or checked before
         * iterating.
         */
        public List<TargetOption> targetOptions;  // targetoption 列表
        public String preview;  // 效果预览
        public Images images = new Images(); // 效果帧动画 (点亮)
        public String title = ""; // 标题
        public String description = "";

    }

    /**
     * Describes a frame animation by loading source, path prefix, frame count and file type; the
     * defaults give 90 webp frames from assets.
     */
    public static class Images {
        public String type = "assets";  // file/assets [加载方式]
        public String filePath = ""; // 路径前缀
        public int count = 90; // 帧数
        public String format = "webp"; // 文件类型
    }

    /**
     * Copies references, not contents, so afterwards both beans share the same section objects and
     * a change through either one shows in the other.
     */
    protected void copyConstruct(BehaviorStateBean behaviorState) {
        this.common = behaviorState.common;
        this.resPkgName = behaviorState.resPkgName;
        this.onlyCommon = behaviorState.onlyCommon;
        this.aod = behaviorState.aod;
        this.deformer = behaviorState.deformer;
        this.lockScreen = behaviorState.lockScreen;
        this.theme = behaviorState.theme;
        this.skyLight = behaviorState.skyLight;
    }
}
