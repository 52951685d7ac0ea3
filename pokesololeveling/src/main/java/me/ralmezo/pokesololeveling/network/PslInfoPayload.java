/*
 * Carries the info-menu data (current rank, total XP, boss bonus, rank levels and headquarters) as
 * one record, with a hand-written codec that turns it into a byte buffer and back. The encoder
 * writes the three scalar fields first, then each list as a count followed by its entries. The
 * decoder reads the same sequence to rebuild the record, so the two methods must stay in step
 * field by field.
 */
package me.ralmezo.pokesololeveling.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Payload carrying the data of the PSL info menu (current rank, XP, ranks and HQs).
 */
public record PslInfoPayload(
        String currentRank,
        long   totalXp,
        int    bossBonus,
        List<RankInfo> rankLevels,
        List<HQEntry>  hqs
) implements class_8710 {

    /** Rank entry: target level and reward label. */
    public record RankInfo(String rank, int targetLevel, String rewardLabel) {}

    /** Headquarter entry with its display name, required rank and completion count. */
    public record HQEntry(String id, String displayName, String requiredRank,
                          int completedCount, boolean configured) {}

    /**
     * The namespace and path pair identifies this payload, and TYPE wraps it for method_56479 to
     * return.
     */
    public static final class_2960 ID = class_2960.method_60655("pokesololeveling", "info_menu");

    public static final class_8710.class_9154<PslInfoPayload> TYPE = new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, PslInfoPayload> STREAM_CODEC =
            new class_9139<>() {
                @Override
                public PslInfoPayload decode(class_2540 buf) {
                    // Reads happen in exactly the order encode writes: rank, XP, bonus, then the
                    // two counted lists. Any mismatch shifts every later field.
                    String currentRank = buf.method_19772();
                    long   totalXp     = buf.method_10792();
                    int    bossBonus   = buf.method_10816();

                    // The count prefix sizes the list; a zero count gives an empty list, and a
                    // negative one makes the ArrayList constructor throw.
                    int rCount = buf.method_10816();
                    List<RankInfo> ranks = new ArrayList<>(rCount);
                    for (int i = 0; i < rCount; i++)
                        ranks.add(new RankInfo(buf.method_19772(), buf.method_10816(), buf.method_19772()));

                    int hCount = buf.method_10816();
                    List<HQEntry> hqs = new ArrayList<>(hCount);
                    for (int i = 0; i < hCount; i++)
                        hqs.add(new HQEntry(buf.method_19772(), buf.method_19772(), buf.method_19772(),
                                            buf.method_10816(), buf.readBoolean()));

                    return new PslInfoPayload(currentRank, totalXp, bossBonus, ranks, hqs);
                }

                @Override
                public void encode(class_2540 buf, PslInfoPayload p) {
                    buf.method_10814(p.currentRank);
                    buf.method_10791(p.totalXp);
                    buf.method_10804(p.bossBonus);

                    // The size goes first so decode knows how many entries follow; two ranks write
                    // 2, then six values.
                    buf.method_10804(p.rankLevels.size());
                    for (RankInfo r : p.rankLevels) {
                        buf.method_10814(r.rank);
                        buf.method_10804(r.targetLevel);
                        buf.method_10814(r.rewardLabel);
                    }

                    buf.method_10804(p.hqs.size());
                    for (HQEntry h : p.hqs) {
                        buf.method_10814(h.id);
                        buf.method_10814(h.displayName);
                        buf.method_10814(h.requiredRank);
                        buf.method_10804(h.completedCount);
                        // The flag comes last in each entry, paired with readBoolean in decode.
                        buf.method_52964(h.configured);
                    }
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
