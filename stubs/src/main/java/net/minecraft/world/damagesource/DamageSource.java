// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 damageSourcePosition) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) { this(type, directEntity, causingEntity, null); }
    public DamageSource(Holder<DamageType> type, Vec3 position) { this(type, null, null, position); }
    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    @Nullable public Entity getEntity() { return causingEntity; }
    @Nullable public Entity getDirectEntity() { return directEntity; }
    @Nullable public Vec3 getSourcePosition() { return damageSourcePosition != null ? damageSourcePosition : directEntity != null ? directEntity.position() : null; }
    @Nullable public Vec3 sourcePositionRaw() { return damageSourcePosition; }
    public DamageType type() { return type.value(); }
    public String getMsgId() { return type().msgId(); }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
