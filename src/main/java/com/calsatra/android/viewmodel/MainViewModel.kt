/*
 * Drives the main screen's node and connection state: it fetches the node list, picks one
 * candidate per country, latency-tests them and auto-selects a node when none is current. It
 * builds the ReginBean used to connect, either swapping in stored high-speed parameters or
 * attaching speed-limit rates for free nodes. It also claims a local VIP period and reports the
 * outcome through updateResult. Shared state lives in DataStore, DataStore2 and KeyValueStore
 * files rather than in the view model, and every auth field of buildReginBean reads
 * DataStore.curNode, so that node must be set first.
 */
package com.calsatra.android.viewmodel

import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.staticslio.StatisticsManager
import com.calsatra.android.nodes.NodeFormatter
import com.mibelor.naos.ui.repository.LocationOrVipRepository
import com.mibelor.naos.ui.repository.NodeInfoRepository
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.gs.util.SpHelper
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.bean.NodeExtraBean
import com.calsatra.android.bean.ReginBean
import com.calsatra.android.bi.BiManager
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.error.ServiceException
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.latency.IpEndpoint
import com.calsatra.android.latency.OptimalLatencyUtil
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.storage2.CryptoUtils
import com.calsatra.android.storage2.PathUtil
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.IpCountryUtil
import com.calsatra.android.utils2.StorageFile
import com.calsatra.android.viewmodel2.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** 主界面的 ViewModel：节点列表刷新、连接参数构建与本地 VIP 领取。 */
class MainViewModel(
  private val dailyUsageRepository: DailyUsageRepository,
) : BaseViewModel() {

  /**
   * Holds only the IP-country lookup from fetchConnectedIpCountry, which runs in its own
   * CoroutineScope rather than viewModelScope, so it is not cancelled with the view model and only
   * cancelRefresh stops it; a second call replaces the reference, so only the latest job can be
   * cancelled.
   */
  private var refreshJob: Job? = null

  /**
   * The repository is created on the first use by refreshAcl or refreshNodeExtra, not when the
   * view model is built.
   */
  private val nodeInfoLazy = lazy { NodeInfoRepository(DataStore2.applicationInstance) }
  private val nodeInfoRepository: NodeInfoRepository
    get() = nodeInfoLazy.value

  companion object

  /** 监听本地 VIP 领取结果。 */
  val updateResult = MutableLiveData<Boolean>(null)

  /** 获取每日剩余的可用额度（每日额度 - 已使用时长）。 */
  private fun remainingDailyUsage(): Int {
    // A null config gives 0 remaining; for example limit_time_left 3600 with dailyUsedTime 1000
    // gives 2600, while 5000 used gives -1400, which is clamped to 0.
    val value = dailyUsageRepository.configFlow.value
    var i1 = if (value == null) {
      0
    } else {
      value.limit_time_left
    }
    val longValue = DataStore.dailyUsedTime
    if (longValue > 0) {
      i1 -= longValue.toInt()
    }
    if (i1 < 0) {
      return 0
    }
    return i1
  }

  /** 确保连接 IP 的国家信息已获取。 */
  fun fetchConnectedIpCountry() {
    // The lookup is skipped only when both the connected-IP country and the user-info country are
    // non-empty; if either is missing, a new lookup starts.
    if (
      !android.text.TextUtils.isEmpty(DataStore2.getConnIpCountry()) &&
        !android.text.TextUtils.isEmpty(DataStore2.userInfoFbCountry.value)
    ) {
      return
    }
    refreshJob =
      CoroutineScope(Dispatchers.IO).launch {
        try {
          IpCountryUtil().fetchCountryWithCallback { s1 -> onIpCountryFetched(s1) }
        } catch (e1: Exception) {
          e1.printStackTrace()
        }
      }
  }

  /** 处理获取到的 IP 国家信息回调。 */
  private fun onIpCountryFetched(s1: String) {
    // The first stored non-empty country wins and later callbacks are ignored; an empty result is
    // still stored but not reported, so a later callback can overwrite it.
    if (!android.text.TextUtils.isEmpty(DataStore2.getConnIpCountry())) {
      return
    }
    DataStore2.setConnIpCountry(s1)
    if (!android.text.TextUtils.isEmpty(s1)) {
      // The statistics report runs on the ThreadUtils executor, while the BI and Analytics
      // attributes are set on the callback's thread.
      ThreadUtils.execute { reportIpCountry(s1) }
      BiManager.setUserCommonField("connected_ip_country", s1)
      Analytics.setPublicAttr("connected_ip_country", s1)
    }
  }

  /** 将国家信息上报给统计（StatisticsManager）。 */
  private fun reportIpCountry(s1: String) {
    val ins = StatisticsManager.getInstance(DataStore2.applicationInstance)
    if (ins != null) {
      ins.putExtra_common_info("ipCountry", s1)
    }
  }

  /** 当前节点为免费节点且满足条件时，返回已保存高速参数中的 IP。 */
  fun getHighSpeedParams(): String? {
    // This is true only when the VIP check has not passed, the current node is free (vip == 0),
    // the speed limit is not lifted, daily usage remains and the high-speed experiment is enabled.
    val shouldCheckVip =
      if (!DataStore2.isVipCheckPassed) {
        val bean = DataStore.curNode
        val vip = bean?.vip
        vip != null && vip == 0 && !DataStore.speedLimitLifted && remainingDailyUsage() > 0 &&
          ExperimentManager.isHighSpeedEnabled()
      } else {
        false
      }

    val curNode = DataStore.curNode

    if (curNode == null || !shouldCheckVip) {
      return null
    }

    // Parameters are stored per selectId in the BG file as comma-separated ip, port, key and
    // outUp, matching what buildReginBean reads; only the first part is returned, so "a,b,c,d"
    // gives "a" and fewer than four parts gives null.
    val storeKey = "high_speed_params_${curNode.selectId}"
    val store = KeyValueStore.getInstance(DataStore2.applicationInstance, StorageFile.BG.fileName)
    val paramsString = store.getString(storeKey, null)

    if (paramsString != null) {
      val parts = paramsString.split(",")
      if (parts.size >= 4 && !TextUtils.isEmpty(parts[0])) {
        return parts[0]
      }
    }
    return null
  }

  /** 拉取节点缓存域名，包含 "refreshCache" 时写入缓存。 */
  fun refreshAcl() {
    // A ServiceException becomes null and nothing is cached; the result is written, under a key
    // that includes the package name, only when it contains "refreshCache".
    viewModelScope.launch {
      val byPass: String? =
        try {
          withContext(Dispatchers.IO) { nodeInfoRepository.getByPass(false) }
        } catch (e: ServiceException) {
          null
        }
      if (byPass != null && byPass.contains("refreshCache")) {
        KeyValueStore.getInstance(DataStore2.applicationInstance, "sp_node_cache")
          .putString("sp_node_cache_domain_" + DataStore2.applicationInstance.packageName, byPass)
      }
    }
  }

  /** 刷新当前节点的额外扩展信息。 */
  fun refreshNodeExtra() {
    // The package is read again inside the IO block, so the request uses whatever node is current
    // when the block runs.
    if (DataStore.curNode?.app?.pkg == null) {
      return
    }
    viewModelScope.launch {
      val extra: NodeExtraBean? =
        try {
          withContext(Dispatchers.IO) {
            val pkg = DataStore.curNode?.app?.pkg
            nodeInfoRepository.getNodeExtra(pkg)
          }
        } catch (e: ServiceException) {
          null
        }
      if (extra != null) {
        // Without an application context the fetched extra is dropped rather than saved.
        val context = GlobalConfig.application
        if (context == null) {
          return@launch
        }
        SpHelper.saveNodeExtra(
          context,
          extra,
        )
      }
    }
  }

  /** 请求本地免费 VIP 领取（调用服务端接口）。 */
  fun requestLocalVip() {
    launchWithResult(
      { RetrofitManager.apiService.fetchLocalVip(DataStore2.deviceDetail) },
      { data, extra ->
        if (data != null) {
          // The period is accepted only when both times are non-zero and end is after start. The
          // offset is start minus elapsed realtime, e.g. start 10000 and elapsed 4000 give 6000,
          // so elapsed realtime plus the offset estimates server time. A null response posts
          // nothing.
          if (data.endTime != 0L && data.startTime != 0L && data.endTime > data.startTime) {
            DataStore2.setServerTimeOffset(data.startTime - SystemClock.elapsedRealtime())
            DataStore2.setVipFreeUntil(data.endTime)
            val value = DataStore2.surveyData.value
            Analytics.track(
              DataStore2.applicationInstance,
              Analytics.surveyRewardEvent,
              mapOf(
                "reward_day" to value?.rewardDay.toString(),
                "vip_type" to DataStore2.getVipType(),
              ),
            )
            // postValue delivers to observers on the main thread whatever thread the callback runs
            // on.
            updateResult.postValue(true)
            DataStore2.setVipFreeType(1)
          } else {
            updateResult.postValue(false)
            DataStore2.setVipFreeType(0)
          }
        }
      },
    )
  }

  /** 重置节点列表。 */
  fun resetNodes(payAutoConnect: Boolean, onNodeUpdate: (Boolean) -> Unit) {
    // Auto-connect after payment keeps the last node's tab as the category (0 if there is no last
    // node); otherwise category "0" is requested.
    val categoryParam =
      if (payAutoConnect) {
        "${DataStore2.lastNode?.tab ?: 0}"
      } else {
        "0"
      }
    launchWithResult(
      {
        RetrofitManager.apiService.getNodes(
          "0",
          "999",
          categoryParam,
          DataStore2.isNewUserPhase(),
          DataStore2.deviceDetail,
          "" + DataStore2.getAuthToken(),
          false,
        )!!
      },
      { list, extra ->
        LogUtil.log(
          "MainViewModel", "MainViewModel:resetNodes, [获取节点列表成功],DataStore.curNode:" + DataStore.curNode
        )
        // An empty or null filtered list skips the selection entirely, so onNodeUpdate is not
        // called in that case.
        val nodes = if (list != null) LocationOrVipRepository.filterAccNodes(list) else null
        if (!nodes.isNullOrEmpty()) {
          DataStore.nodeListExtra = extra?.dynLimitRate
          // Selection and latency testing run in a separate IO scope not tied to viewModelScope,
          // so onNodeUpdate is invoked from that IO coroutine.
          CoroutineScope(Dispatchers.IO).launch {
            // 每个国家取一个候选节点（优先使用已记录的下标）
            val nodesByCountry = nodes.groupBy { it.country.toString() }
            val candidates =
              nodesByCountry.flatMap { (country, group) ->
                if (group.isNotEmpty()) {
                  // Each country's chosen index is kept in newComerDaysMap: the first time a
                  // random index is picked and saved; a saved index outside the group resets to 0,
                  // e.g. saved 5 with a group of 3 stores 0 and takes the first node.
                  val index =
                    DataStore2.newComerDaysMap[country]
                      ?: DataStore2.getRandomIndex(group.size).also {
                        DataStore2.newComerDaysMap[country] = it
                      }
                  val node =
                    if (index >= 0 && index < group.size) {
                      group[index]
                    } else {
                      DataStore2.newComerDaysMap[country] = 0
                      group.first()
                    }
                  listOf(node)
                } else {
                  emptyList()
                }
              }
            // The LinkedHashSet keeps candidate order and drops duplicate IPs; candidates without
            // an IP get no endpoint, and every endpoint uses port 4444.
            val endpoints = LinkedHashSet<IpEndpoint>()
            for (node in candidates) {
              val ip = node.ip
              if (ip != null) {
                endpoints.add(IpEndpoint(ip, 4444))
              }
            }
            // With fewer than two distinct endpoints no latency test runs: one endpoint falls back
            // to a random pick among all candidates, and none selects nothing.
            if (endpoints.size <= 1) {
              if (endpoints.size == 1) {
                pingNodes(candidates, nodes)
              }
              onNodeUpdate(false)
              return@launch
            }
            val latencyUtil = OptimalLatencyUtil(endpoints.toTypedArray())
            latencyUtil.listener = NetworkLatencyListener()
            // join() suspends until the test finishes; a missing first result or first ping counts
            // as 1000, which is treated the same as a slow result.
            latencyUtil.start().join()
            val best = latencyUtil.getResults()?.getOrNull(0)
            val delay = best?.pings?.getOrNull(0) ?: 1000
            if (delay < 1000) {
              // The winner is mapped back to the first candidate with the same IP, and its
              // position in the full list is passed to fillNodeFields.
              val bean = candidates.filter { it.ip == best?.ip?.ip }.getOrNull(0)
              if (bean != null) {
                NodeFormatter.fillNodeFields(bean, 0, nodes.indexOf(bean))
                Analytics.track(
                  DataStore2.applicationInstance,
                  Analytics.nodePingEvent,
                  mapOf(
                    "issuccessed" to "yes",
                    "ip" to bean.ip.toString(),
                    "country" to bean.country.toString(),
                    "city" to bean.city.toString(),
                  ),
                )
                // The node is only auto-applied when no node is current; otherwise only its fields
                // and the analytics event are produced.
                if (DataStore.curNode == null) {
                  SplashViewModel.applyAutoSelectedNode(DataStore2.applicationInstance, bean, nodes)
                }
              }
            } else {
              pingNodes(candidates, nodes)
            }
            onNodeUpdate(false)
          }
        }
      },
      { },
    )
  }

  /** 取消获取 IP 国家信息的任务。 */
  fun cancelRefresh() {
    refreshJob?.cancel()
  }

  /** 构建限速参数（用于免费用户）。 */
  private fun buildSpeedLimitParams(): Pair<String, Int> {
    // Bandwidth below 0.01 (bw * 100 < 1) or null keeps 1.0; then it is scaled by 1024 * 1024 / 8,
    // so bw 2 gives 262144 and the default gives 131072.
    val bw = DataStore.curNode?.bw
    var bw1 = 1.0
    if (bw != null) {
      // 带宽过小时使用 1.0
      if (!(bw * 100 < 1.0)) {
        bw1 = bw
      }
    }
    bw1 *= 1024.0 * 1024.0
    bw1 /= 8.0
    // This fallback is reached only when the scaled value truncates to 0, such as a NaN bandwidth.
    if (bw1.toInt() == 0) {
      bw1 = 128.0 * 1024.0
    }
    val remaining = remainingDailyUsage()
    // The guide flag records whether any daily usage remains.
    DataStore2.setGuideFlag(remaining > 0)
    // Only the first three fields vary: the scaled rate, the rate plus 100 and the remaining
    // usage, e.g. bw 2 with 2600 remaining starts "262144,262244,2600"; the rest are fixed.
    val dynParam =
      String.format(
        "%s,%s,%s,3600,0.08793650793650704,0.17397787397787412,0.7768253968253962,0.002260702260702338",
        bw1.toInt().toString(),
        (100.0 + bw1).toInt().toString(),
        remaining.toString(),
      )
    return Pair(dynParam, remaining)
  }

  /** 判断是否需要使用限速逻辑。 */
  private fun shouldUseSpeedLimit(): Boolean {
    // Same free-node test as getHighSpeedParams but without the remaining-usage and experiment
    // checks.
    if (!DataStore2.isVipCheckPassed) {
      val bean = DataStore.curNode
      if (bean != null) {
        val vip = bean.vip
        if (vip != null && vip == 0) {
          return !DataStore.speedLimitLifted
        }
      }
    }
    return false
  }

  /** 构建 ReginBean。 */
  fun buildReginBean(): ReginBean {
    val bean = ReginBean()
    bean.andid = PhoneInfoUser.getAid(DataStore2.applicationInstance)
    bean.rid = "0"

    // ---------- 限速/高速参数逻辑 ----------
    val needSpeedLimit = shouldUseSpeedLimit()
    var showHighSpeedEntry = false

    // recordHighSpeedCheck runs on every limited build, even when no usage remains and the
    // high-speed entry stays hidden.
    if (needSpeedLimit) {
      val speedParams = buildSpeedLimitParams()
      bean.dynLimitRate = speedParams.first
      val remaining = speedParams.second
      if (remaining > 0) {
        showHighSpeedEntry = ExperimentManager.isHighSpeedEnabled()
      }
      ExperimentManager.recordHighSpeedCheck()
      bean.dayConnectedTime = -1
    } else {
      bean.dayConnectedTime = -1
    }

    val curNode = DataStore.curNode
    // ---------- 鉴权参数处理 ----------
    run authParams@{
      // Stored high-speed parameters replace the node's ip, port, key and outUp, and the node's
      // own four values are saved under "limit_speed_params"; otherwise the node's values are used
      // and that entry is cleared to null.
      if (curNode != null && showHighSpeedEntry) {
        val storeKey = "high_speed_params_${curNode.selectId}"
        val paramsString =
          KeyValueStore.getInstance(DataStore2.applicationInstance, StorageFile.BG.fileName).getString(storeKey, null)
        if (paramsString != null) {
          val parts = paramsString.split(",")
          if (parts.size >= 4) {
            bean.ip = parts[0]
            bean.port = parts[1]
            bean.key = parts[2]
            // Parts beyond the fourth are ignored; outUp is stored plain and encoded here with
            // CryptoUtils.
            bean.outUp = CryptoUtils.encode(parts[3], "utf-8")

            // 记录当前节点的原始参数
            val keyValueStore = KeyValueStore.getInstance(DataStore2.applicationInstance, StorageFile.BG.fileName)
            keyValueStore.putString(
              "limit_speed_params",
              "${curNode.ip},${curNode.port},${curNode.key},${curNode.outUp}"
            )
            return@authParams
          }
        }
      }
      // 高速参数不可用时，使用当前节点的鉴权参数
      bean.ip = curNode?.ip
      bean.port = curNode?.port.toString()
      bean.key = curNode?.key
      bean.outUp = CryptoUtils.encode(curNode?.outUp, "utf-8")
      KeyValueStore.getInstance(DataStore2.applicationInstance, StorageFile.BG.fileName)
        .putString("limit_speed_params", null)
    }

    bean.bt = curNode?.bt ?: 0
    // VIP 状态
    bean.vip = if (curNode == null) 0 else (curNode.vip ?: 0)
    bean.skipSelf = DataStore2.isVipCheckPassed
    bean.eo = true
    // 显示名称
    bean.showName = curNode?.getTitle(DataStore2.applicationInstance) ?: ""
    // ACL 文件路径
    bean.aclPath = PathUtil.getDataPkgPath(DataStore2.applicationInstance) + "dl.acl"

    return bean
  }

  /** 填充下载/登录的节点信息。 */
  fun fillDlAndLoginNode(nodeExtraBean: NodeExtraBean, reginBean: ReginBean) {
    // The result holds pkgname and attr, then x_area built from the download node and d_area from
    // the login node; each area puts the same node object under both "common" and "vip".
    val root = JSONObject()
    val curNode = DataStore.curNode
    root.put("pkgname", curNode?.app?.pkg)
    root.put("attr", 0)

    val areas = listOf("x_area", "d_area")

    for (areaName in areas) {
      val area = JSONObject()
      val node = JSONObject()
      val nodeBean =
        when (areaName) {
          "x_area" -> nodeExtraBean.download
          "d_area" -> nodeExtraBean.login
          else -> null
        }
      // A missing download or login node still writes its area, with an empty node object.
      if (nodeBean != null) {
        node.put("id", if (areaName == "x_area") "download" else "login")
        node.put("ip", nodeBean.ip)
        node.put("port", nodeBean.port)
        node.put("key", nodeBean.key)
        node.put("sort", "3")
        node.put("avail", "1")
        node.put("is_hide", "2")
        // The same encoded value is written under both "up" and "outUp".
        val outUpEncoded = CryptoUtils.encode(nodeBean.outUp, "utf-8")
        node.put("up", outUpEncoded)
        node.put("outUp", outUpEncoded)
      }
      area.put("common", node)
      area.put("vip", node)
      root.put(areaName, area)
    }
    reginBean.dlAndLoginNode = root.toString()
  }

  /** 测速无结果时，从候选节点中随机选择一个并上报。 */
  private fun pingNodes(nodesForPing: List<AccNodeBean>, data: List<AccNodeBean>) {
    // A random candidate is reported as a failed ping and its fields are filled using its index in
    // the full list, but applyAutoSelectedNode receives only the candidates here, while the
    // success path passes the full list.
    if (nodesForPing.isNotEmpty()) {
      runCatchingOrNull {
        val bean = nodesForPing[DataStore2.getRandomIndex(nodesForPing.size)]
        Analytics.track(
          DataStore2.applicationInstance,
          Analytics.nodePingEvent,
          mapOf(
            "issuccessed" to "no",
            "ip" to bean.ip.toString(),
            "country" to bean.country.toString(),
            "city" to bean.city.toString(),
          ),
        )
        NodeFormatter.fillNodeFields(bean, 0, data.indexOf(bean))
        if (DataStore.curNode == null) {
          SplashViewModel.applyAutoSelectedNode(DataStore2.applicationInstance, bean, nodesForPing)
        }
      }
    }
  }

  /** The daily usage config; the main page refreshes its VIP views on each change. */
  val vipState = dailyUsageRepository.configFlow
}
