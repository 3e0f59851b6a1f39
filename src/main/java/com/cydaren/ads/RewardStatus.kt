package com.cydaren.ads

/**
 * The status of a rewarded ad's reward, as AdNetwork.checkVideoRewardedStatus reads it.
 */
enum class RewardStatus { NONE, REWARDED, EXPIRED }
