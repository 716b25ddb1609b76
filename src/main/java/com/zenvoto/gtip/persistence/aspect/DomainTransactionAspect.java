/*
 * Runs Spring transactions around static methods annotated @Transactional, which proxy-based
 * interception cannot reach. It also makes the AspectJ weaver reject SessionFactory calls from
 * BaseDomain methods that lack @Transactional. The before advice binds a transaction to the
 * current thread. The after-returning, after-throwing and after advice read it back through
 * currentTransactionInfo to commit, roll back and restore the previous state.
 */
package com.zenvoto.gtip.persistence.aspect;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.DeclareError;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.transaction.annotation.AnnotationTransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * <pre>
 * 基于注解的事务切面:
 * 1.对带有@Transactional注解的静态方法开启、提交、回滚事务
 * 2.BaseDomain子类中未声明@Transactional的方法调用SessionFactory时报编译错误
 * </pre>
 */
@Aspect
public class DomainTransactionAspect extends TransactionAspectSupport {

	/**
	 * The weaver reports this string as a compile error at every join point that matches
	 * transactionNeeded.
	 */
	@DeclareError("transactionNeeded()")
	public static final String transactionNeededMessage = "在访问数据库时必须追加Transactional注释";

	protected DomainTransactionAspect() {
		super();
		// The true argument limits attribute lookup to public methods, so a non-public static
		// @Transactional method gets no transaction attribute.
		this.setTransactionAttributeSource(new AnnotationTransactionAttributeSource(true));
	}

	/**
	 * <pre>
	 * 切入点，在BaseDomain子类中未声明@Transactional的方法(包括静态方法)里调用hibernate的SessionFactory中的方法
	 * <pre>
	 */
	@Pointcut(value = "call(* org.hibernate.SessionFactory.*(..))  && ( "
			+ "withincode(!@org.springframework.transaction.annotation.Transactional * com.zenvoto.gtip.persistence.domain.BaseDomain+.*(..))" // 不在@Transactional修饰的方法中,且在BaseDomain的子类中
			+ " || withincode(!@org.springframework.transaction.annotation.Transactional static * com.zenvoto.gtip.persistence.domain.BaseDomain+.*(..))" // 在不是Transactional的静态方法中
			+ ")")
	public void transactionNeeded() {

	}

	@Before(value = "transactionalMethodExecution()")
	public void before(JoinPoint joinPoint) {
		MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
		Method method = methodSignature.getMethod();
		// Binds a TransactionInfo to the current thread; the later advice finds it only because it
		// runs on that same thread.
		createTransactionIfNecessary(method, method.getDeclaringClass());
	}

	@AfterThrowing(value = "transactionalMethodExecution()", throwing = "t")
	public void afterThrow(Throwable t) {
		try {
			// Rollback or commit follows the attribute's rollback rules for the thrown type; the
			// method's own throwable still propagates.
			completeTransactionAfterThrowing(TransactionAspectSupport.currentTransactionInfo(), t);
		} catch (Throwable throwable) {
			// Logged and swallowed, so a failure while completing does not replace the method's
			// exception.
			logger.error("Failed to close transaction after throwing in a transactional method", throwable);
		}
	}

	@AfterReturning("transactionalMethodExecution()")
	public void afterReturn() {
		commitTransactionAfterReturning(TransactionAspectSupport.currentTransactionInfo());
	}

	@After("transactionalMethodExecution()")
	public void after() {
		// Runs on both normal and exceptional exits and restores the TransactionInfo that was
		// bound before this method.
		cleanupTransactionInfo(TransactionAspectSupport.currentTransactionInfo());
	}

	@Pointcut("execution(@org.springframework.transaction.annotation.Transactional  static * *.*(..))")
	private void executionOfStaticTransactionalMethod() {
	}

	@Pointcut("executionOfStaticTransactionalMethod()")
	protected void transactionalMethodExecution() {
	}
}
