// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.schedule;

public class Activity {
    /**
     * Not registered anywhere, unlike the game, whose activities are registry entries.
     */
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity WORK = new Activity("work");
    public static final Activity PLAY = new Activity("play");
    public static final Activity REST = new Activity("rest");
    public static final Activity MEET = new Activity("meet");
    public static final Activity PANIC = new Activity("panic");
    public static final Activity FIGHT = new Activity("fight");
    public static final Activity AVOID = new Activity("avoid");

    private final String name;

    public Activity(String name) { this.name = name; }

    public String getName() { return name; }
    @Override public String toString() { return name; }
}
