package com.igaworks.adpopcorn.cores.reward.pending;

/**
 * The outcome of a pending-reward request.
 */
public class APRewardPendingResult {
}
