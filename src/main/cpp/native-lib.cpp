// The bonus calculation that MainActivity.EvBonus binds to: goes through every five-card hand of
// one 52-card deck, counts the hands of each of the 19 slots, and gives the expectation and the
// variance of the bonus bet's net result for the payouts per slot.
#include <jni.h>

static const int slotsCount = 19;
static const int totalHands = 2598960;

// Cards are 0..51: rank = card / 4 (0 is a two, 12 an ace), suit = card % 4.
static int classify(const int *cards) {
    int rankCount[13] = {0};
    bool flush = true;
    for (int i = 0; i < 5; i++) {
        rankCount[cards[i] / 4]++;
        if (cards[i] % 4 != cards[0] % 4) flush = false;
    }
    int pairs = 0, pairRank = -1, lowest = -1, highest = -1, distinct = 0;
    bool three = false, four = false;
    for (int r = 0; r < 13; r++) {
        if (rankCount[r] == 0) continue;
        distinct++;
        if (lowest < 0) lowest = r;
        highest = r;
        if (rankCount[r] == 4) four = true;
        if (rankCount[r] == 3) three = true;
        if (rankCount[r] == 2) { pairs++; pairRank = r; }
    }
    bool wheel = rankCount[12] && rankCount[0] && rankCount[1] && rankCount[2] && rankCount[3];
    bool straight = distinct == 5 && (highest - lowest == 4 || wheel);
    if (straight && flush) return (highest == 12 && !wheel) ? 12 : 9;
    if (four) return 8;
    if (three && pairs == 1) return 7;
    if (flush) return 6;
    if (straight) return 5;
    if (three) return 4;
    if (pairs == 2) return 3;
    // Pairs of twos to nines share slot 2; tens to aces get slots 13 to 17.
    if (pairs == 1) return pairRank < 8 ? 2 : 13 + (pairRank - 8);
    return (rankCount[12] && rankCount[11]) ? 18 : 0;
}

extern "C" JNIEXPORT jdouble JNICALL
Java_ru_telvidor_oasispokerbonuscalculator_MainActivity_EvBonus(
        JNIEnv *env, jobject, jintArray perCombPayments, jintArray amountOfComb,
        jdoubleArray dispersionOut) {
    jint payouts[slotsCount];
    jint counts[slotsCount] = {0};
    env->GetIntArrayRegion(perCombPayments, 0, slotsCount, payouts);

    int cards[5];
    for (cards[0] = 0; cards[0] < 52; cards[0]++)
        for (cards[1] = cards[0] + 1; cards[1] < 52; cards[1]++)
            for (cards[2] = cards[1] + 1; cards[2] < 52; cards[2]++)
                for (cards[3] = cards[2] + 1; cards[3] < 52; cards[3]++)
                    for (cards[4] = cards[3] + 1; cards[4] < 52; cards[4]++)
                        counts[classify(cards)]++;

    // The stake is always lost, so the net result is the payout less one unit.
    double mean = 0, square = 0;
    for (int i = 0; i < slotsCount; i++) {
        double p = (double) counts[i] / totalHands;
        mean += p * payouts[i];
        square += p * payouts[i] * payouts[i];
    }
    jdouble dispersion = square - mean * mean;
    env->SetIntArrayRegion(amountOfComb, 0, slotsCount, counts);
    env->SetDoubleArrayRegion(dispersionOut, 0, 1, &dispersion);
    return mean - 1;
}
