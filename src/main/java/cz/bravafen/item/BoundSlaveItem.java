/*
 * Turns a stack that carries bound-slave data back into a live slave entity when used on the
 * server, and shows that data through the item's glint and tooltip. use() checks the spawn limit
 * first. It may then hand off to a profession-selection menu opened for the same hand. Otherwise
 * it creates the entity at the player, restores either its full saved state or just its name and
 * skin, adds it to the level, sets the owner and removes one item unless the player is in creative
 * mode. isFoil and the tooltip both use readProfession, which reads the profession only from the
 * saved state's "Profession" string.
 */
package cz.bravafen.item;

import cz.bravafen.data.BoundSlaveData;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.menu.SlaveProfessionMenu;
import cz.bravafen.placement.SlavePlacementHelper;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.SlaveAuditTracker;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class BoundSlaveItem extends Item {

    public BoundSlaveItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client only returns success so the hand swing plays; all spawning, menu handling and
        // stack changes happen in the server branch below.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        // Null for a stack without the data component; the branches below still spawn a plain
        // slave in that case, with no name or skin applied.
        BoundSlaveData data = stack.get(ModDataComponents.BOUND_SLAVE_DATA.get());
        // The spawn limit is checked before the profession menu, so a player at the limit never
        // sees the menu; players that are not ServerPlayer skip this check.
        if (player instanceof ServerPlayer serverPlayer && !SlavePlacementHelper.canSpawnSlave(serverPlayer)) {
            SlavePlacementHelper.sendSpawnLimitMessage(serverPlayer);
            return InteractionResultHolder.fail(stack);
        }
        // When a profession must be chosen, nothing is spawned and the stack is not shrunk here;
        // the hand is written into the menu context so the placement can find the same stack
        // later.
        if (SlavePlacementHelper.needsProfessionSelection(data)) {
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(
                        new SlaveProfessionMenu.PlacementProvider(hand),
                        buf -> SlaveProfessionMenu.writePlacementContext(buf, hand));
            }
            return InteractionResultHolder.success(stack);
        }

        // create may return null; failing at that point leaves the stack untouched.
        SlaveEntity slave = ModEntities.SLAVE.get().create(level);
        if (slave == null) {
            return InteractionResultHolder.fail(stack);
        }

        // Yaw follows the player while pitch is forced to 0, and this position is what
        // initializeWorkChunk reads through blockPosition() below.
        slave.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0F);

        // A saved state tag takes priority and restores the collar state before the skin and work
        // chunk; without a state, only the villager name (made always visible) and the skin are
        // applied.
        if (data != null && data.slaveState() != null) {
            slave.applyCollarStateTag(data.slaveState());
            slave.setSkinId(data.skinId());
            slave.initializeWorkChunk(slave.blockPosition());
        } else if (data != null) {
            slave.setCustomName(Component.literal(data.villagerName()));
            slave.setCustomNameVisible(true);
            slave.setSkinId(data.skinId());
            slave.initializeWorkChunk(slave.blockPosition());
        }

        level.addFreshEntity(slave);
        slave.setOwner(player);

        // Creative players (instabuild) keep the item; everyone else loses one from the stack only
        // after the spawn has gone through.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }

        SlaveAuditTracker.recordPlaced(slave, player);

        return InteractionResultHolder.success(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.bound_slave").withStyle(ChatFormatting.AQUA);
    }

    /**
     * The glint appears only when readProfession finds a profession in the saved state.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        BoundSlaveData data = stack.get(ModDataComponents.BOUND_SLAVE_DATA.get());
        return readProfession(data) != null;
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("item.slaves.bound_slave.desc");
    }

    /**
     * Adds nothing for a stack without data; the profession line is added only when the saved
     * state holds a "Profession" string.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        BoundSlaveData data = stack.get(ModDataComponents.BOUND_SLAVE_DATA.get());
        if (data != null) {
            tooltip.add(SlaveMessages.text(
                            "item.slaves.bound_slave.contains",
                            data.villagerName()
                    )
                    .withStyle(ChatFormatting.DARK_AQUA));
            SlaveProfession profession = readProfession(data);
            if (profession != null) {
                tooltip.add(SlaveMessages.text(
                                "item.slaves.bound_slave.profession",
                                SlaveMessages.text(profession.translationKey())
                        )
                        .withStyle(ChatFormatting.GOLD));
            }
        }
    }

    /**
     * Returns null for null data, a null state, or a missing or non-string "Profession" tag;
     * otherwise fromIdOrDefault resolves the id, so an unrecognised id still yields a profession
     * and therefore a glint.
     */
    @Nullable
    private static SlaveProfession readProfession(@Nullable BoundSlaveData data) {
        if (data == null) {
            return null;
        }
        CompoundTag state = data.slaveState();
        if (state != null && state.contains("Profession", Tag.TAG_STRING)) {
            return SlaveProfession.fromIdOrDefault(state.getString("Profession"));
        }
        return null;
    }
}
