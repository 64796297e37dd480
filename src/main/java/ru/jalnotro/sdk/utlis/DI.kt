/*
 * Builds the SDK's object graph once from the application, the SDK version string and the caller's
 * options, and exposes each part as a read-only property. Kotlin runs property initializers from
 * top to bottom, so each one may use only properties declared above it. The chain runs from the
 * authorization manager to the access token provider, then the network manager, its analytics API
 * and the analytics systems, and on to the client dispatcher. One logs manager and one coroutine
 * exception handler are shared by every component that takes them. Moving a declaration above
 * something it needs would hand that component null during construction.
 */
package ru.jalnotro.sdk.utlis

import android.app.Application

import androidx.room.Room

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlinx.coroutines.CoroutineExceptionHandler

import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.AnalyticsManagerImpl
import ru.jalnotro.sdk.analytics.AnalyticsSystem
import ru.jalnotro.sdk.analytics.DeviceInfoManager
import ru.jalnotro.sdk.analytics.DeviceInfoManagerImpl
import ru.jalnotro.sdk.analytics.SelfMadeAnalyticsSystem
import ru.jalnotro.sdk.analytics.YandexMetricaAnalyticsSystem
import ru.jalnotro.sdk.api.EnvironmentInfoProvider
import ru.jalnotro.sdk.api.EnvironmentInfoProviderImpl
import ru.jalnotro.sdk.api.NetworkRequestsControllerFactoryImpl
import ru.jalnotro.sdk.api.SdkApiClientDispatcherImpl
import ru.jalnotro.sdk.api.SdkApiClientFactory
import ru.jalnotro.sdk.api.SdkApiClientFactoryImpl
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.authorization.AuthorizationManagerImpl
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.authorization.UserIdProviderImpl
import ru.jalnotro.sdk.log.AndroidLogsWriter
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.log.LogsManagerImpl
import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.network.AccessTokenProvider
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.network.NetworkManagerImpl
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.payment.PaymentManagerImpl
import ru.jalnotro.sdk.stand.StandManager
import ru.jalnotro.sdk.stand.StandManagerImpl
import ru.jalnotro.sdk.storage.SdkDataBase
import ru.jalnotro.sdk.storage.SessionStorage
import ru.jalnotro.sdk.storage.SessionStorageImpl

internal class DI(
    application: Application,
    sdkVersion: String,
    options: SdkApiOptions,
) {

    // Logs uncaught coroutine failures through the SDK logs manager
    val loggingCoroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logsManager.e(throwable)
    }

    /**
     * Has no dependencies; in this graph only the payment manager receives it.
     */
    val sessionStorage: SessionStorage = SessionStorageImpl()

    val environmentInfoProvider: EnvironmentInfoProvider = EnvironmentInfoProviderImpl(options)

    /**
     * When withLogs is false the writer list is empty, so no AndroidLogsWriter is attached. The
     * handler lambda above reads this property only when it runs. The first component given that
     * handler is built below this line, so the property is already set by then.
     */
    val logsManager: LogsManager = LogsManagerImpl(
        writers = if (options.withLogs) listOf(AndroidLogsWriter()) else emptyList()
    )

    /**
     * Default Gson configuration; here only the user id provider gets it.
     */
    val gson: Gson = GsonBuilder().create()

    val standManager: StandManager = StandManagerImpl(
        context = application.applicationContext,
    )

    val deviceInfoManager: DeviceInfoManager = DeviceInfoManagerImpl(
        context = application.applicationContext
    )

    val authorizationManager: AuthorizationManager = AuthorizationManagerImpl(
        context = application.applicationContext,
        appId = options.applicationId,
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler
    )

    /**
     * Takes its tokens from the authorization manager, so it must follow it. The network manager
     * and the user id provider share this one instance.
     */
    val accessTokenProvider: AccessTokenProvider = AccessTokenProvider(authorizationManager)

    /**
     * The same withLogs option also picks the log writers above.
     */
    val networkManager: NetworkManager = NetworkManagerImpl(
        accessTokenProvider = accessTokenProvider,
        withLogs = options.withLogs,
        standManager = standManager,
    )

    /**
     * Reports the SDK version, not the host app's version, as appVersionName. It sends through the
     * network manager's analytics API, so it must come after networkManager.
     */
    val selfMadeAnalyticsSystem: AnalyticsSystem = SelfMadeAnalyticsSystem(
        appVersionName = sdkVersion,
        packageName = application.packageName,
        analyticsNetworkApi = networkManager.analyticsNetworkApi,
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler
    )

    val yandexMetricaAnalyticsSystem: AnalyticsSystem = YandexMetricaAnalyticsSystem(
        application = application,
        appVersionName = sdkVersion,
        options = options
    )

    val userIdProvider: UserIdProvider = UserIdProviderImpl(accessTokenProvider, gson, logsManager)

    /**
     * Gets both analytics systems, in this list order.
     */
    val analyticsManager: AnalyticsManager = AnalyticsManagerImpl(
        deviceInfoManager = deviceInfoManager,
        authorizationManager = authorizationManager,
        analyticsSystems = listOf(
            selfMadeAnalyticsSystem,
            yandexMetricaAnalyticsSystem,
        ),
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler,
    )

    /**
     * fallbackToDestructiveMigration makes Room drop and recreate the tables when the schema
     * version changes without a migration. Stored acknowledged purchases are then lost, and
     * opening the database does not fail.
     */
    val database: SdkDataBase = Room
        .databaseBuilder(application.applicationContext, SdkDataBase::class.java, "database_jalnotro_sdk")
        .fallbackToDestructiveMigration()
        .build()

    /**
     * isDebug is true for every environment other than RELEASE.
     */
    val paymentManager: PaymentManager = PaymentManagerImpl(
        context = application.applicationContext,
        logsManager = logsManager,
        sessionStorage = sessionStorage,
        analyticsManager = analyticsManager,
        isDebug = options.environment != SdkApiEnvironment.RELEASE,
        applicationId = options.applicationId,
        authorizationManager = authorizationManager,
    )

    val sdkApiClientFactory: SdkApiClientFactory = SdkApiClientFactoryImpl(
        appId = options.applicationId,
        networkManager = networkManager,
        analyticsManager = analyticsManager,
        paymentManager = paymentManager,
        logsManager = logsManager,
        userIdProvider = userIdProvider
    )

    /**
     * Comes last because it needs the database's DAO and the client factory. Its
     * NetworkRequestsControllerFactoryImpl is created here and not kept as a property.
     */
    val clientDispatcher: SdkApiClientDispatcherImpl = SdkApiClientDispatcherImpl(
        appId = options.applicationId,
        networkManager = networkManager,
        authorizationManager = authorizationManager,
        acknowledgedPurchaseDao = database.acknowledgedPurchaseDao(),
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler,
        sdkApiClientFactory = sdkApiClientFactory,
        networkRequestsControllerFactory = NetworkRequestsControllerFactoryImpl(),
    )
}
