/*
 * Describes one behavior wallpaper for listing and management: its resources package, name,
 * weight, AOD support, available modes with their target options, a preview frame animation and
 * desk icons, each pre-filled with defaults.
 */
package com.vivo.livewallpaper.behavior.protocol;

import java.util.ArrayList;

public class BehaviorWallpaperInfoBean {

    public String resPkgName = "com.vivo.livewallpaper.behavior.resources";
    public String name = "flower"; // wallpaper名字
    public int weight = 0;

    public boolean aodSupport = false; // 是否支持AOD
    public int aodStyleId = -1; // 当前选中的AOD风格ID

    public ArrayList<ModeOptions> mode = new ArrayList<>(); // 模式列表

    // 预览动画
    public static class Images {
        public int id = 1;  // 项目id
        public String type = "assets";  // file/assets [加载方式]
        public String filePath = "preview_anim/image1"; // 路径前缀
        public int count = 91; // 帧数
    }

    public Images previewAnim = new Images(); //  manage模式预览帧动画
    public ArrayList<Image> deskIcon = new ArrayList<>(); // 桌面快捷图标
    public Image itemDefaultIcon = new Image();
    public String settingsActivity;

    // desk images
    public static class Image {
        public int id;  // 项目id
        public String type = "assets";  // file/assets [加载方式]
        public String filePath = "desk_image/desk_icon.png"; // 路径
    }

    /**
     * Same shape as BehaviorStateBean.TargetOption but a separate type; the constructor arguments
     * replace the defaults.
     */
    public static class TargetOption {
        public TargetOption(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String name = "4000";
        public int value = 4000;
    }

    /**
     * No initializers, so type and targetOptions are null and id is 0 until a producer sets them.
     */
    public static class ModeOptions {
        public int id;
        public String type;
        public ArrayList<TargetOption> targetOptions;
    }
}
