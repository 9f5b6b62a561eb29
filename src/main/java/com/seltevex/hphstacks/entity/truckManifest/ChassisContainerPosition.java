package com.seltevex.hphstacks.entity.truckManifest;

/**
 * It contains the necessary information in both container mode and container position.
 * If unknown, they should be `undefined`.
 */
public class ChassisContainerPosition {
    public HPH_TMEnum.ContainerMode containerMode;
    public HPH_TMEnum.ContainerPosition containerPosition;

    /**
     * Undefined rather than null lets callers compare with == without null checks.
     */
    public ChassisContainerPosition() {
        containerMode = HPH_TMEnum.ContainerMode.Undefined;
        containerPosition = HPH_TMEnum.ContainerPosition.Undefined;
    }

    /**
     * Stores arguments as given; null stays null.
     */
    public ChassisContainerPosition(HPH_TMEnum.ContainerMode mode, HPH_TMEnum.ContainerPosition position) {
        containerMode = mode;
        containerPosition = position;
    }
}
